/*
 * WeChat's SDK reads each intent this activity receives and calls back onReq or onResp on it. Only
 * responses are passed on, to WeiXinSdkManager, which also supplies the API object used to read
 * the intent. Each callback ends in finish, as does an intent the SDK rejects.
 */
package com.beeplaying.landlord.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltanix.sdk.weixin.WeiXinSdkManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The activity WeChat answers: each response goes to WeiXinSdkManager, then it finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent matched to the newest intent when the running activity is
        // reused.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (!WeiXinSdkManager.getInstance().getWXApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WeiXinSdkManager.getInstance().onResp(baseResp);
        finish();
    }
}
