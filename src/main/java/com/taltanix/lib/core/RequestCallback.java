/*
 * Outcome of a request: a result map, or a message with code.
 */
package com.taltanix.lib.core;

import java.util.HashMap;

public interface RequestCallback {
    void onSuccess(HashMap result);

    void onFailure(String msg, int code);
}
