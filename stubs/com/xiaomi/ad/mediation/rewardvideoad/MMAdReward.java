// Stand-in for the Xiaomi MiMo ad mediation SDK (the SDK can't be had here): a reward earned.
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
    public final int rewardCount;
    public final String rewardName;

    MMAdReward(int rewardCount, String rewardName) {
        this.rewardCount = rewardCount;
        this.rewardName = rewardName;
    }
}
