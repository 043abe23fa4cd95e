/*
 * attachBaseContext runs before onCreate, so the channel name, channel code, version and game id
 * read from resources are passed to TaltanixSdk before any SDK starts in onCreate.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;

import com.taltanix.lib.TaltanixSdk;
import com.beeplaying.landlord.R;

/**
 * Attaches the channel named in the resources before anything reads AppConstants.Core, then
 * starts the SDKs.
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        TaltanixSdk.getInstance().onAppAttach(base.getString(R.string.app_channel_name),
                base.getString(R.string.app_channel_code),
                base.getString(R.string.app_version),
                base.getString(R.string.app_game_id));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onApplicationCreate runs before initApplication; keep this order.
        TaltanixSdk.getInstance().onApplicationCreate(this);
        TaltanixSdk.getInstance().initApplication(this);
    }
}
