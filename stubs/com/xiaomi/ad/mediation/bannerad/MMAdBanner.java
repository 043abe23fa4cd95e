// Stand-in for the Xiaomi MiMo ad mediation SDK (the SDK can't be had here): a banner loads at
// once when it has a container to show in, answered on the main looper.
package com.xiaomi.ad.mediation.bannerad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdBanner {
    private final String tagId;

    public MMAdBanner(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final BannerAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config.container == null) {
                    listener.onBannerAdLoadError(new MMAdError(-1, "banner container missing"));
                } else {
                    listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(tagId, config.container)));
                }
            }
        });
    }

    public interface BannerAdListener {
        void onBannerAdLoaded(List<MMBannerAd> ads);

        void onBannerAdLoadError(MMAdError error);
    }
}
