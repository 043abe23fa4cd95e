// Stand-in for the Xiaomi game-centre SDK (see MiCommplatform): what a pay is for.
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
    private String cpOrderId;
    private int amount;

    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }

    public void setAmount(int amount) { this.amount = amount; }

    public String getCpOrderId() { return cpOrderId; }

    public int getAmount() { return amount; }
}
