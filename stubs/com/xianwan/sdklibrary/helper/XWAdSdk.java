// Stand-in for the XianWan ad wall SDK (it can't be had here): remembers the app it was set up in.
package com.xianwan.sdklibrary.helper;

import android.app.Application;
import android.util.Log;

public class XWAdSdk {
    static Application application;

    public static void init(Application application, String appId, String appSecret) {
        XWAdSdk.application = application;
        Log.i("XWAdSdk", "init " + appId);
    }

    public static void showLOG(boolean show) {
        Log.i("XWAdSdk", "log " + show);
    }
}
