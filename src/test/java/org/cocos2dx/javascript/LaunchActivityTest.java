/*
 * Follows a launch from the launcher intent. It first checks the application type, channel and SDK
 * state. LaunchActivity then shows one splash view, starts AppActivity once after the splash time
 * and finishes, and a second launch skips the splash.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.beeplaying.landlord.R;
import com.reyun.tracking.sdk.Tracking;
import com.taltanix.lib.GameTestBase;
import com.taltanix.lib.JsToJava;
import com.taltanix.lib.core.AppConstants;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest extends GameTestBase {

    @Test
    public void launcherShowsTheSplashOnceThenTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GameApplication);
        assertEquals("xiaomi", AppConstants.Core.APP_CHANNEL_NAME);
        assertEquals(1, JsToJava.isSdkLoadFinish());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        idle();
        ViewGroup splash = launcher.findViewById(R.id.splash_container);
        assertEquals(1, splash.getChildCount());
        // Nothing may be started while the splash is still showing.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        idleFor(MMAdSplash.SHOW_MILLIS);
        assertEquals(AppActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // A second poll must be empty, so AppActivity was started only once.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());

        startGame();
        // The P_DDZ0081 log must carry the device id reported by Tracking.
        assertEquals(Tracking.getDeviceId(), awaitLog("P_DDZ0081").getJSONObject("eventcontent").getString("reyun_device_id"));

        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        // On a launch after the game has run, there is no splash container and AppActivity starts
        // at once.
        assertNull(again.findViewById(R.id.splash_container));
        assertEquals(AppActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
