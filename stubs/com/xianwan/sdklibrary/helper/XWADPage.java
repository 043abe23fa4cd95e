// Stand-in for the XianWan ad wall SDK (it can't be had here): opens its page (XWADActivity) with
// the page's settings as extras, for a result when a request code is given.
package com.xianwan.sdklibrary.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class XWADPage {

    public static void jumpToAD(Activity activity, XWADPageConfig config, int requestCode) {
        activity.startActivityForResult(pageIntent(activity, config), requestCode);
    }

    public static void jumpToAD(XWADPageConfig config) {
        Intent intent = pageIntent(XWAdSdk.application, config);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XWAdSdk.application.startActivity(intent);
    }

    private static Intent pageIntent(Context context, XWADPageConfig config) {
        return new Intent(context, XWADActivity.class)
                .putExtra("userId", config.userId)
                .putExtra("pageType", config.pageType)
                .putExtra("title", config.actionBarTitle)
                .putExtra("barColor", config.actionBarBgColor)
                .putExtra("oaid", config.msaOAID)
                .putExtra("advertId", config.advertID);
    }
}
