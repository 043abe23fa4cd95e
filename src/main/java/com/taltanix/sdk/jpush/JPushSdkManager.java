/*
 * A singleton held by a nested holder class. initApplication starts JPush with the application.
 * The lifecycle hook has an empty body, so activity events passed to it have no effect.
 */
package com.taltanix.sdk.jpush;

import android.app.Activity;
import android.app.Application;

import com.taltanix.lib.core.BaseSdkManager;
import cn.jpush.android.api.JPushInterface;

/**
 * JPush: started with the app; the game activity needs nothing more from it.
 */
public class JPushSdkManager extends BaseSdkManager {

    private static final class JPushSdkManagerHolder {
        private static final JPushSdkManager instance = new JPushSdkManager();
    }

    public static JPushSdkManager getInstance() {
        return JPushSdkManagerHolder.instance;
    }

    @Override
    public void initApplication(Application application) {
        JPushInterface.init(application);
    }

    /**
     * Left empty; events passed here do nothing.
     */
    @Override
    public void bindMainActivityLifeCircle(int lifeCycle, Activity activity) {
    }
}
