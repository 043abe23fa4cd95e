/*
 * A singleton held by a nested holder class. Preferences, ids and network state are read through
 * the application kept in AppConstants.Core. Only setOrientation uses the activity given to init.
 * getDeviceId stores its value in the same preferences file that getPreference and setPreference
 * use, so callers can read it back under the key deviceId.
 */
package com.taltanix.lib.device;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.taltanix.lib.core.AppConstants;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

/**
 * Device facts for requests and log points, the app's preferences and the game activity's
 * orientation. The device id is ANDROID_ID, or a UUID kept in the preferences when there is none.
 */
public class DeviceInfoManager {
    /**
     * One file holds deviceId and any key callers store through setPreference, such as userId.
     */
    private static final String PREFERENCE_NAME = "taltanix_sdk";

    /**
     * Set by init. Only setOrientation reads it, so init must run before setOrientation.
     */
    private Activity activity;

    /**
     * The JVM loads the holder on the first getInstance call, so creation is lazy and happens
     * once, even across threads.
     */
    private static final class DeviceInfoManagerHolder {
        private static final DeviceInfoManager instance = new DeviceInfoManager();
    }

    public static DeviceInfoManager getInstance() {
        return DeviceInfoManagerHolder.instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * Uses the application context, so this code does not depend on any activity being alive.
     */
    private Context getContext() {
        return AppConstants.Core.getInstance().getApplication();
    }

    /**
     * ip and net come back as empty strings when they cannot be found. deviceId is stable, as
     * getDeviceId shows.
     */
    public HashMap getDeviceInfo() {
        HashMap info = new HashMap();
        info.put("deviceId", getDeviceId());
        info.put("platform", "android");
        info.put("appVersion", AppConstants.Core.APP_VERSION);
        info.put("appChannel", AppConstants.Core.APP_CHANNEL);
        info.put("model", Build.MODEL);
        info.put("brand", Build.BRAND);
        info.put("os", Build.VERSION.RELEASE);
        info.put("ip", getIp());
        info.put("net", getNet());
        return info;
    }

    /**
     * Trace of the lookup: on the first call the preference is empty. If ANDROID_ID is "abc", then
     * "abc" is stored and returned. If ANDROID_ID is empty, a random UUID is stored instead. Later
     * calls return the stored value without reading Settings.
     */
    public String getDeviceId() {
        String deviceId = getPreference("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            setPreference("deviceId", deviceId);
        }
        return deviceId;
    }

    /**
     * Taken from the system's display metrics, not from the activity's window.
     */
    public int getDeviceWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Scans interfaces in enumeration order and returns the first non-loopback address whose raw
     * form is 4 bytes, which is IPv4. IPv6 addresses are skipped. Returns "" when there is no
     * match or on any exception.
     */
    private String getIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the active network's type name, such as "WIFI" or "MOBILE". Returns "" when there is
     * no connectivity service or no active network.
     */
    private String getNet() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo == null ? "" : networkInfo.getTypeName();
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "", never null, so callers test for emptiness.
     */
    public String getPreference(String key) {
        return getPreferences().getString(key, "");
    }

    /**
     * apply writes to disk in the background, but a later getPreference already sees the new
     * value.
     */
    public void setPreference(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * "portrait" turns the game upright; any other value lays it on its side.
     */
    public void setOrientation(String orientation) {
        // The equals call is made on the literal, so a null orientation selects landscape without
        // throwing.
        activity.setRequestedOrientation("portrait".equals(orientation)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
