/*
 * Base for per-channel SDK managers. It gives empty or fixed default versions of login, logout,
 * lifecycle and memory hooks for subclasses to override, and keeps the payment manager and init
 * listener as protected state they share. openPay is the one method with real logic: it parses
 * JSON payment parameters into a map and hands them to whatever getPayManager returns. By default
 * exitGame ends the whole process.
 */
package com.taltanix.lib.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taltanix.lib.pay.BasePayManager;
import com.taltanix.lib.pay.PayResultListener;

import java.util.HashMap;

public abstract class BaseSdkManager {
    protected BasePayManager payManager;

    protected SdkStateListener sdkStateListener;

    /**
     * Always stores the listener; false is only the base answer, and a subclass can change it by
     * overriding.
     */
    public boolean needSdkStateListener(SdkStateListener listener) {
        this.sdkStateListener = listener;
        return false;
    }

    public abstract void initApplication(Application application);

    public void attachBaseContext(Application application, Context context) {

    }

    public abstract void bindMainActivityLifeCircle(int lifeCycle, Activity activity);

    public boolean isVisitorLogin() {
        return true;
    }

    public void login(Activity activity, LoginResultListener loginResultListener) {

    }

    public void setAntiAddictionListener(RequestCallback callback) {

    }

    /**
     * Does nothing, and never calls the listener, when payParam is null or empty or the listener
     * is null. Otherwise it reloads payManager from getPayManager, so a subclass override picks
     * the handler.
     */
    public void openPay(String payParam, PayResultListener payResultListener) {
        if (!TextUtils.isEmpty(payParam) && payResultListener != null) {
            payManager = getPayManager();
            if (payManager == null) {
                payResultListener.payFailed("不支持支付！");
            } else {
                // payParam must be a JSON object; text that fastjson cannot parse into a map
                // throws here, before the pay manager runs.
                payManager.openPay(JSON.parseObject(payParam, HashMap.class), payResultListener);
            }
        }
    }

    public void exitGame(Activity activity) {
        // Ends the whole JVM process with status 0 instead of finishing only the activity.
        System.exit(0);
    }

    public void logout(Activity activity) {

    }

    /**
     * The base version returns the field, which is null until a subclass sets it. In that case
     * openPay reports payFailed.
     */
    public BasePayManager getPayManager() {
        return payManager;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    public interface SdkStateListener {

        void initSuccess();

        void initFailed();
    }
}
