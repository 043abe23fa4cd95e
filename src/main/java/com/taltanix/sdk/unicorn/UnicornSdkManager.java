/*
 * A singleton held by a nested holder class. The app key is given to Unicorn in initApplication.
 * The activity used by openServicePage comes only from lifecycle events, so at least one event
 * must arrive before the page is opened.
 */
package com.taltanix.sdk.unicorn;

import android.app.Activity;
import android.app.Application;

import com.taltanix.lib.core.BaseSdkManager;
import com.qiyukf.unicorn.api.Unicorn;

/**
 * Qiyu customer service: set up with the app, its page opened on the game activity.
 */
public class UnicornSdkManager extends BaseSdkManager {
    private static final String APP_KEY = "YOUR_QIYU_APP_KEY";

    private Activity activity;

    private static final class UnicornSdkManagerHolder {
        private static final UnicornSdkManager instance = new UnicornSdkManager();
    }

    public static UnicornSdkManager getInstance() {
        return UnicornSdkManagerHolder.instance;
    }

    @Override
    public void initApplication(Application application) {
        Unicorn.init(application, APP_KEY);
    }

    @Override
    public void bindMainActivityLifeCircle(int lifeCycle, Activity activity) {
        // Every event, ON_DESTROY included, replaces the stored activity, whichever stage it
        // reports.
        this.activity = activity;
    }

    public void openServicePage() {
        // Opens the service page over the most recently reported activity, passing the given title
        // string.
        Unicorn.openServiceActivity(activity, "客服");
    }
}
