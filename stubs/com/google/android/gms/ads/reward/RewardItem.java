// Stand-in for the ad SDK's RewardItem: the reward of a rewarded video.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
