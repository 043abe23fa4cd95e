/*
 * Shows a splash ad through the Xiaomi mediation SDK inside a container the caller supplies, and
 * reports back once the ad ends. showSplashAd creates and initialises the MMAdSplash, stores the
 * callback, then requestAd loads the ad with a config bound to the activity and container. The
 * listener sends skip, error and dismiss events to jumpToMainActivity, which forwards at most one
 * success to the stored callback, while show and click events are only logged. The same flag that
 * gates forwarding is what hasShowSplashAd returns.
 */
package com.taltanix.sdk.xiaomiads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.taltanix.lib.core.BaseAdsManager;
import com.taltanix.lib.core.RequestCallback;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

public class XiaoMiSplashAdManager extends BaseAdsManager.BaseSplashAdManager {
    private static String AD_TAG_ID = "YOUR_AD_TAG_ID";
    private MMAdSplash splashAd;
    /**
     * Set once the callback has fired and never cleared, so later events on this instance are
     * dropped and hasShowSplashAd keeps returning true.
     */
    private boolean hasHandleJump = false;
    private int timeout = 1000;

    private RequestCallback finalCallback;
    @Override
    public void showSplashAd(Activity activity, ViewGroup container, RequestCallback finalCallback) {
        splashAd = new MMAdSplash(activity, AD_TAG_ID);
        splashAd.onCreate();
        // Stored before requestAd starts the load, so any listener event that ends the splash
        // finds a callback to call.
        this.finalCallback = finalCallback;
        requestAd(activity, container);
    }

    public void jumpToMainActivity() {
        // Only the first skip, error or dismiss event is forwarded.
        if (!hasHandleJump) {
            hasHandleJump = true;
            // Errors are also reported as success with a null result, so the caller learns only
            // that the splash is over.
            finalCallback.onSuccess(null);
        }
    }

    @Override
    public boolean hasShowSplashAd() {
        return hasHandleJump;
    }

    private void requestAd(final Activity activity, final ViewGroup container) {

        MMAdConfig config = new MMAdConfig();
        config.supportDeeplink = true;
        config.imageHeight = 1920;
        config.imageWidth = 1080;
        // Passed unchanged as the SDK's splash timeout.
        config.splashAdTimeOut = timeout;

        config.setSplashActivity(activity);
        config.setSplashContainer(container);
        splashAd.load(config, new MMAdSplash.SplashAdInteractionListener() {
            @Override
            public void onAdSkip() {
                jumpToMainActivity();
            }

            @Override
            public void onError(MMAdError mmAdError) {
                Log.i("XiaoMiAdsManager", "SplashAdManager onNoAdError---------:" + mmAdError.toString());
                jumpToMainActivity();
            }

            @Override
            public void onAdShow() {
                Log.i("XiaoMiAdsManager", "SplashAdManager onAdShow");
            }

            @Override
            public void onAdClicked() {
                Log.i("XiaoMiAdsManager", "SplashAdManager onAdClicked");
            }

            @Override
            public void onAdDismissed() {
                Log.i("XiaoMiAdsManager", "SplashAdManager onAdDismissed");
                jumpToMainActivity();
            }

        });
    }

}
