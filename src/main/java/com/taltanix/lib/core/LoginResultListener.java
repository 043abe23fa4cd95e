/*
 * Callback for a sign-in: success with an info map, failure, or cancel.
 */
package com.taltanix.lib.core;

import java.util.HashMap;

public interface LoginResultListener {
    void loginSuccess(HashMap info);

    void loginFailed(String msg);

    void loginCancel();
}
