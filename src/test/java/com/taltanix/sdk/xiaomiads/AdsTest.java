/*
 * Tests the Xiaomi rewarded video and banner paths through JsToJava and the ads manager.
 * Robolectric time is advanced with idle and idleFor by the ad classes' timing constants, and
 * static switches on those classes force an error, a skip or a failed load. Outcomes are read as
 * game scripts, as log lines, or from results.
 */
package com.taltanix.sdk.xiaomiads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.taltanix.lib.GameTestBase;
import com.taltanix.lib.JsToJava;
import com.taltanix.lib.TaltanixSdk;
import com.taltanix.lib.core.RequestCallback;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends GameTestBase {
    private final List<String> results = new ArrayList<>();

    /**
     * Each outcome becomes one string, "name ok" or "name message code", so a whole run can be
     * compared as one list.
     */
    private RequestCallback record(final String name) {
        return new RequestCallback() {
            @Override
            public void onSuccess(HashMap info) {
                results.add(name + " ok");
            }

            @Override
            public void onFailure(String msg, int code) {
                results.add(name + " " + msg + " " + code);
            }
        };
    }

    @Test
    public void aRewardedVideoPlaysThroughAndReportsItsExposure() throws Exception {
        startGame();
        JsToJava.showAppVideoAd("b5ea6443773513");
        idle();
        // The exposure log must be sent for this listed id; the end of the test checks it was sent
        // only once.
        assertNotNull(awaitLog("A_DDZ0105000574"));
        idleFor(MMRewardVideoAd.PLAY_MILLIS);
        assertEquals(js("onSuccess", "showAppVideoAd", ""), awaitJs());

        MMRewardVideoAd.nextError = new MMAdError(3, "no fill");
        JsToJava.showAppVideoAd("unlisted");
        assertEquals(js("onFailure", "showAppVideoAd", "no fill"), awaitJs());
        idle();
        MMRewardVideoAd.nextSkip = true;
        JsToJava.showAppVideoAd("unlisted");
        idleFor(MMRewardVideoAd.PLAY_MILLIS);
        assertEquals(js("onFailure", "showAppVideoAd", "视频播放失败"), awaitJs());
        // Waiting for a later log gives the earlier logs time to arrive. A count of 1 then shows
        // that the unlisted shows sent no exposure.
        JsToJava.requestBurningPoint("G_after_ads", "");
        awaitLog("G_after_ads");
        assertEquals(1, logCount("A_DDZ0105000574"));
    }

    @Test
    public void playStateRules() throws Exception {
        startGame();
        TaltanixSdk.getInstance().getAdsManager().showVideoAd("unlisted", record("first"));
        idle();
        TaltanixSdk.getInstance().getAdsManager().showVideoAd("unlisted", record("while playing"));
        idleFor(MMRewardVideoAd.PLAY_MILLIS);
        // closed: a new ad is loading, so this show waits for it and plays once it loads
        MMRewardVideoAd.nextSkip = true;
        TaltanixSdk.getInstance().getAdsManager().showVideoAd("unlisted", record("pending"));
        idleFor(MMRewardVideoAd.PLAY_MILLIS);
        // The list shows three things: the first callback was never called, the show made during
        // playback got the played ad's success, and the pending show failed with code 7 after its
        // skipped play.
        assertEquals("[while playing ok, pending 视频播放失败 7]", results.toString());
    }

    private static long loads() {
        return ShadowLog.getLogsForTag("MMAdRewardVideo").stream().filter(l -> l.msg.startsWith("load")).count();
    }

    @Test
    public void withNoFillAWaitingShowFailsAndTheLoadIsTriedAgainLaterNotAtOnce() throws Exception {
        // Set before startGame so the very first load fails. It is static, so finally clears it
        // for later tests.
        MMAdRewardVideo.loadError = new MMAdError(204, "no fill");
        try {
            startGame();
            JsToJava.showAppVideoAd("unlisted");
            idleFor(MMAdRewardVideo.LOAD_FAIL_MILLIS);
            assertEquals(js("onFailure", "showAppVideoAd", "no fill"), awaitJs());
            long failed = loads();
            // There must be no new load within 20 s of the failure, but at least one more by 60 s
            // (20 + 40). The retry is therefore delayed to somewhere between the two.
            idleFor(20 * 1000);
            assertEquals(failed, loads());
            idleFor(40 * 1000);
            assertTrue(loads() > failed);
        } finally {
            MMAdRewardVideo.loadError = null;
        }
    }

    /**
     * Counts views in the activity's window whose content description contains tagId; this is how
     * a banner for a given tag is found.
     */
    private int banners(String tagId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, tagId, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.size();
    }

    @Test
    public void aBannerShowsOnTheGameWithTheOrientationsTagAndHides() throws Exception {
        // The qualifier must be set before startGame so the game starts in landscape, where the
        // banner is expected to carry the first tag.
        RuntimeEnvironment.setQualifiers("+land");
        startGame();
        JsToJava.showAppBannerAd("banner");
        assertEquals(js("onSuccess", "showAppBannerAd", ""), awaitJs());
        assertEquals(1, banners("03aa9036bf4da1af8c9d3913bbe8d4b4"));
        JsToJava.hideAppBannerAd();
        assertEquals(0, banners("03aa9036bf4da1af8c9d3913bbe8d4b4"));

        // After switching to portrait, the new banner is expected to carry the other tag; awaitJs
        // only consumes the show result.
        RuntimeEnvironment.setQualifiers("+port");
        JsToJava.showAppBannerAd("banner");
        awaitJs();
        assertEquals(1, banners("95297e164e1dfb6c0ce4a2eaf61cc791"));
    }
}
