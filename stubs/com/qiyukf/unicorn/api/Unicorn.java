// Stand-in for the Qiyu customer-service SDK (it can't be had here): its service page is
// ServiceMessageActivity.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Unicorn {

    public static void init(Context context, String appKey) {
        Log.i("Unicorn", "init " + appKey);
    }

    public static void openServiceActivity(Context context, String title) {
        context.startActivity(new Intent(context, ServiceMessageActivity.class).putExtra("title", title));
    }
}
