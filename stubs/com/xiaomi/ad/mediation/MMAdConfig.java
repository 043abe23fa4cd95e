// Stand-in for the Xiaomi MiMo ad mediation SDK (the SDK can't be had here): what an ad is asked for.
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

public class MMAdConfig {
    public int viewWidth;
    public int viewHeight;
    public int imageWidth;
    public int imageHeight;
    public int rewardCount;
    public String rewardName;
    public String userId;
    public boolean supportDeeplink;
    public int splashAdTimeOut;

    public Activity activity;
    public ViewGroup container;

    public void setRewardVideoActivity(Activity activity) { this.activity = activity; }

    public void setSplashActivity(Activity activity) { this.activity = activity; }

    public void setSplashContainer(ViewGroup container) { this.container = container; }

    public void setBannerActivity(Activity activity) { this.activity = activity; }

    public void setBannerContainer(ViewGroup container) { this.container = container; }
}
