/*
 * Launch activity that shows a splash ad when the SDK has a splash manager that has not shown one
 * yet, then opens AppActivity. With no manager, or once a splash has shown, it opens AppActivity
 * at once.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.taltanix.lib.TaltanixSdk;
import com.taltanix.lib.core.BaseAdsManager;
import com.taltanix.lib.core.RequestCallback;
import com.beeplaying.landlord.R;

import java.util.HashMap;

public class LaunchActivity extends FragmentActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseAdsManager.BaseSplashAdManager splashAdManager = TaltanixSdk.getInstance().getAdsManager().getSplashAdManager();
        if (splashAdManager != null && !splashAdManager.hasShowSplashAd()) {
            setContentView(R.layout.layout_splash_activity);
            ViewGroup container = findViewById(R.id.splash_container);
            // Both callback outcomes lead to the game, so a failed or skipped ad never holds up
            // launch.
            splashAdManager.showSplashAd(this, container, new RequestCallback() {
                @Override
                public void onFailure(String msg, int code) {
                    startGameActivity();
                }

                @Override
                public void onSuccess(HashMap result) {
                    startGameActivity();
                }
            });
        }else {
            startGameActivity();
        }
    }

    private void startGameActivity() {
        Intent intent = new Intent(this, AppActivity.class);
        startActivity(intent);
        // Finishing the launch screen keeps back navigation from returning to the splash.
        finish();
    }
}
