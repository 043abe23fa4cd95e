// Stand-in for the Xiaomi game-centre SDK (see MiCommplatform): the app's id and key.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
    private String appId, appKey;

    public void setAppId(String appId) { this.appId = appId; }

    public void setAppKey(String appKey) { this.appKey = appKey; }

    public String getAppId() { return appId; }
}
