/*
 * Turns a created order's params into a Mi purchase and maps the SDK's finish code onto the
 * inherited payResultListener: code 0 reports success with the order ID, and any other code
 * reports a failure message that includes the code.
 */
package com.taltanix.sdk.xiaomi;

import android.app.Activity;

import com.taltanix.lib.pay.BasePayManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;

/**
 * Pays a created order through the Xiaomi game centre and reports its answer to the listener.
 */
public class XiaomiPayManager extends BasePayManager {

    @Override
    protected void onOrderCreated(Activity context, HashMap params) {
        // Params must hold both orderId and amount, and amount must parse as an int (e.g. "600"
        // becomes 600), otherwise this throws before payment starts.
        final String orderId = params.get("orderId").toString();
        MiBuyInfo buyInfo = new MiBuyInfo();
        buyInfo.setCpOrderId(orderId);
        buyInfo.setAmount(Integer.parseInt(params.get("amount").toString()));
        MiCommplatform.getInstance().miUniPay(context, buyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                if (code == 0) {
                    payResultListener.paySuccess(orderId);
                } else {
                    payResultListener.payFailed("支付失败(" + code + ")");
                }
            }
        });
    }
}
