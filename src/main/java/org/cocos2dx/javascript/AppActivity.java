/*
 * Forwards each lifecycle callback of the Cocos2dx game activity to TaltanixSdk with the matching
 * AppConstants.ActivityLife code, plus activity results through onStartActivityResult. Every
 * forward comes after the superclass call, so the SDKs receive the activity once it has reached
 * the stage reported.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.taltanix.lib.TaltanixSdk;
import com.taltanix.lib.core.AppConstants;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity: each lifecycle hook is handed to the SDKs.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent after super.onCreate, so the SDKs first see an activity that is already created.
        TaltanixSdk.getInstance().bindMainActivityLifeCircle(AppConstants.ActivityLife.ON_CREATE, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TaltanixSdk.getInstance().bindMainActivityLifeCircle(AppConstants.ActivityLife.ON_START, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TaltanixSdk.getInstance().bindMainActivityLifeCircle(AppConstants.ActivityLife.ON_RESUME, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TaltanixSdk.getInstance().bindMainActivityLifeCircle(AppConstants.ActivityLife.ON_PAUSE, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TaltanixSdk.getInstance().bindMainActivityLifeCircle(AppConstants.ActivityLife.ON_STOP, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still passes this after super.onDestroy. An SDK that stores the activity from each
        // event, as UnicornSdkManager does, now holds the destroyed one.
        TaltanixSdk.getInstance().bindMainActivityLifeCircle(AppConstants.ActivityLife.ON_DESTROY, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Android calls onRestart before onStart when a stopped activity returns, so the SDKs
        // receive ON_RESTART and then ON_START.
        TaltanixSdk.getInstance().bindMainActivityLifeCircle(AppConstants.ActivityLife.ON_RESTART, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started for a result come back here. For example, in the tests a
        // RESULT_OK from XianWan's list page leads to log S_00000000000006.
        TaltanixSdk.getInstance().onStartActivityResult(requestCode, resultCode, data);
    }
}
