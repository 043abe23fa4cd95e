// Stand-in for the Xiaomi MiMo ad mediation SDK (the SDK can't be had here): a loaded banner shows
// a plain placeholder in its container.
package com.xiaomi.ad.mediation.bannerad;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class MMBannerAd {
    private final String tagId;
    private final ViewGroup container;
    private TextView view;

    MMBannerAd(String tagId, ViewGroup container) {
        this.tagId = tagId;
        this.container = container;
    }

    public void show(AdBannerActionListener listener) {
        view = new TextView(container.getContext());
        view.setText("广告");
        view.setContentDescription(tagId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        listener.onAdShow();
    }

    public void destroy() {
        container.removeView(view);
    }

    public interface AdBannerActionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismissed();

        void onAdRenderFail(int code, String message);
    }
}
