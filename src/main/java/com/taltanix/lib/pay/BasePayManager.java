/*
 * openPay posts params to the order-create endpoint. On success it calls the subclass's
 * onOrderCreated with the order map on the game activity's UI thread. On failure it reports the
 * message to the listener. Subclasses run the channel payment and report its result through
 * payResultListener.
 */
package com.taltanix.lib.pay;

import android.app.Activity;

import com.taltanix.lib.JsToJava;
import com.taltanix.lib.core.AppConstants;
import com.taltanix.lib.core.RequestCallback;
import com.taltanix.lib.core.RequestHelper;

import java.util.HashMap;

/**
 * Creates the order on the server, then hands it to the channel's pay on the game's activity.
 * The channel reports its answer through payResultListener.
 */
public abstract class BasePayManager {
    /**
     * Replaced by each openPay call, so subclasses report to whichever listener was set last.
     */
    protected PayResultListener payResultListener;

    public void openPay(HashMap params, PayResultListener listener) {
        this.payResultListener = listener;
        RequestHelper.createRequest(AppConstants.BASE_URL + "/member/api/order/create", params, new RequestCallback() {
            @Override
            public void onSuccess(final HashMap order) {
                final Activity activity = JsToJava.getMainActivity();
                // Switches threads so onOrderCreated runs on the UI thread, whatever thread
                // delivers the request callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onOrderCreated(activity, order);
                    }
                });
            }

            @Override
            public void onFailure(String msg, int code) {
                // Only the message reaches the listener; the code is dropped.
                payResultListener.payFailed(msg);
            }
        });
    }

    protected abstract void onOrderCreated(Activity context, HashMap params);
}
