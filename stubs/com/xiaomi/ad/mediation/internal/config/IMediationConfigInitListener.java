// Stand-in for the Xiaomi MiMo ad mediation SDK (the SDK can't be had here).
package com.xiaomi.ad.mediation.internal.config;

public interface IMediationConfigInitListener {
    void onSuccess();

    void onFailed(int code);
}
