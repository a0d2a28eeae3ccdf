// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): RewardItem. The app reads
// nothing from the reward, so the stand-in carries none of its members.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
