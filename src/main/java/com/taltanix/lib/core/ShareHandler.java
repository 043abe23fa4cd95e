/*
 * Base for share implementations that take the SHARE_WAY_* content kinds and PLAT_* targets;
 * onShareError forwards errors to shareListener only when one is set.
 */
package com.taltanix.lib.core;

import android.app.Activity;

import java.util.HashMap;

public abstract class ShareHandler {

    public static final int SHARE_WAY_PICTURE = 1;
    public static final int SHARE_WAY_WEBPAGE = 2;
    public static final int SHARE_WAY_TEXT = 3;
    public static final int SHARE_WAY_VIDEO = 4;
    public static final int SHARE_WAY_MINI_GAME = 5;

    public static final int PLAT_WX = 1;
    public static final int PLAT_WX_MOMENTS = 2;

    protected ShareListener shareListener = null;

    protected void onShareError(String message) {
        if (shareListener != null) shareListener.shareError(message);
    }

    /**
     * The base never stores the listener passed in here; a subclass must assign shareListener for
     * onShareError to reach it.
     */
    public abstract void share(Activity activity, HashMap shareParam, ShareListener shareListener);
}
