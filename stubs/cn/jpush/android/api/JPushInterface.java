// Stand-in for the JPush SDK (it can't be had here): nothing is pushed; set-up is logged.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    public static void init(Context context) {
        Log.i("JPushInterface", "init " + context.getPackageName());
    }
}
