package com.taltanix.sdk.xiaomi;

import android.app.Activity;

import com.taltanix.lib.pay.BasePayManager;

import java.util.HashMap;

/**
 * Order-created hook left empty, so nothing further happens here once an order is created.
 */
public class XiaomiPayManager extends BasePayManager {

    @Override
    protected void onOrderCreated(Activity context, HashMap params) {
    }
}
