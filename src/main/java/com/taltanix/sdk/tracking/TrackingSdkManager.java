/*
 * A singleton held by a nested holder class. initApplication starts Reyun tracking with APP_KEY
 * and AppConstants.Core.APP_CHANNEL. GameApplication passes the channel in attachBaseContext,
 * which Android runs before onCreate. The lifecycle hook is left empty.
 */
package com.taltanix.sdk.tracking;

import android.app.Activity;
import android.app.Application;

import com.taltanix.lib.core.AppConstants;
import com.taltanix.lib.core.BaseSdkManager;
import com.reyun.tracking.sdk.Tracking;

/**
 * Reyun tracking: started with the app; the game activity needs nothing more from it.
 */
public class TrackingSdkManager extends BaseSdkManager {
    private static final String APP_KEY = "YOUR_REYUN_APP_KEY";

    private static final class TrackingSdkManagerHolder {
        private static final TrackingSdkManager instance = new TrackingSdkManager();
    }

    public static TrackingSdkManager getInstance() {
        return TrackingSdkManagerHolder.instance;
    }

    @Override
    public void initApplication(Application application) {
        Tracking.initWithKeyAndChannelId(application, APP_KEY, AppConstants.Core.APP_CHANNEL);
    }

    /**
     * Left empty; activity events change nothing in tracking.
     */
    @Override
    public void bindMainActivityLifeCircle(int lifeCycle, Activity activity) {
    }
}
