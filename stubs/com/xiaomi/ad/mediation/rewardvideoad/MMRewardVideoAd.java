// Stand-in for the Xiaomi MiMo ad mediation SDK (the SDK can't be had here): a loaded rewarded
// video. It is shown at once and plays through for PLAY_MILLIS on the main looper, then it is
// complete, rewarded and closed. A test's own call may make the next one be skipped or fail.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMRewardVideoAd {
    public static final long PLAY_MILLIS = 5000;

    /** Test hooks for the next ad shown: an error instead of the video, or a skip. */
    public static MMAdError nextError;
    public static boolean nextSkip;

    private final String tagId;
    private final MMAdConfig config;
    private RewardVideoAdInteractionListener listener;

    MMRewardVideoAd(String tagId, MMAdConfig config) {
        this.tagId = tagId;
        this.config = config;
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        final MMAdError error = nextError;
        final boolean skip = nextSkip;
        nextError = null;
        nextSkip = false;
        final RewardVideoAdInteractionListener l = listener;
        Handler handler = new Handler(Looper.getMainLooper());
        Log.i("MMRewardVideoAd", "show " + tagId);
        if (error != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onAdError(MMRewardVideoAd.this, error);
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onAdShown(MMRewardVideoAd.this);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (skip) {
                    l.onAdVideoSkipped(MMRewardVideoAd.this);
                    return;
                }
                l.onAdVideoComplete(MMRewardVideoAd.this);
                l.onAdReward(MMRewardVideoAd.this, new MMAdReward(config.rewardCount, config.rewardName));
                l.onAdClosed(MMRewardVideoAd.this);
            }
        }, PLAY_MILLIS);
    }

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }
}
