// Stand-in for the Xiaomi MiMo ad mediation SDK (the SDK can't be had here): a rewarded video
// loads at once, answered on the main looper. A test's own call may make every load find no ad.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {
    /** Test hook: while set, each load fails with this error, LOAD_FAIL_MILLIS after it is asked. */
    public static MMAdError loadError;
    public static final long LOAD_FAIL_MILLIS = 1000;

    private final String tagId;

    public MMAdRewardVideo(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final RewardVideoAdListener listener) {
        Log.i("MMAdRewardVideo", "load " + tagId);
        final MMAdError error = loadError;
        if (error != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardVideoAdLoadError(error);
                }
            }, LOAD_FAIL_MILLIS);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoaded(new MMRewardVideoAd(tagId, config));
            }
        });
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }
}
