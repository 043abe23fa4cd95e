// Stand-in for the Reyun tracking SDK (it can't be had here): gives the device an id of its own,
// kept in the app's data, and logs each event under the tag Tracking instead of sending it.
package com.reyun.tracking.sdk;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class Tracking {
    private static SharedPreferences preferences;

    public static void initWithKeyAndChannelId(Application application, String appKey, String channelId) {
        preferences = application.getSharedPreferences("reyun_tracking", Application.MODE_PRIVATE);
        Log.i("Tracking", "init " + appKey + " channel " + channelId);
    }

    public static String getDeviceId() {
        String deviceId = preferences.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    public static void setRegisterWithAccountID(String accountId) {
        Log.i("Tracking", "register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        Log.i("Tracking", "login " + accountId);
    }
}
