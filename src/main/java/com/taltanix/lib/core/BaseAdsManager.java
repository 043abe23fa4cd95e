/*
 * Adds ad hooks on top of BaseSdkManager. Subclasses fetch ad ids from the server through
 * getAdsConfig and implement banner and video display, reporting results through RequestCallback.
 * Splash ads sit in a separate nested manager that a subclass returns from getSplashAdManager.
 */
package com.taltanix.lib.core;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class BaseAdsManager extends BaseSdkManager {
    protected void getAdsConfig(RequestCallback callback) {
        // Sends no parameters; the callback runs on an OkHttp worker thread, not the main thread.
        RequestHelper.createRequest(AppConstants.BASE_URL + "/member/api/ad/getAdId",
                null, callback);
    }

    public abstract void showBannerAd(String layout, RequestCallback rc);

    public abstract void hideBannerAd();

    public abstract void showVideoAd(String placeId, RequestCallback rc);

    /**
     * None by default; a channel with a splash ad hands out its one manager.
     */
    public BaseSplashAdManager getSplashAdManager() {
        return null;
    }

    public abstract static class BaseSplashAdManager {
        public abstract void showSplashAd(Activity activity, ViewGroup container, RequestCallback finalCallback);

        public abstract boolean hasShowSplashAd();
    }
}
