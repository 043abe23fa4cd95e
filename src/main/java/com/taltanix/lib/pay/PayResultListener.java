package com.taltanix.lib.pay;

/**
 * Final answer of a payment: success or failure, each with a message.
 */
public interface PayResultListener {
    void paySuccess(String msg);

    void payFailed(String msg);
}
