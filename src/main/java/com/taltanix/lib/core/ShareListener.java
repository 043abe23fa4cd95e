/*
 * Outcome of a share: success, an error message, or a cancel.
 */
package com.taltanix.lib.core;

public interface ShareListener {
    void shareSuccess();

    void shareError(String msg);

    void shareCancel();
}
