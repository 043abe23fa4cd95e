// Stand-in for the Xiaomi game-centre SDK (see MiCommplatform).
package com.xiaomi.gamecenter.sdk;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, com.xiaomi.gamecenter.sdk.entry.MiAccountInfo info);
}
