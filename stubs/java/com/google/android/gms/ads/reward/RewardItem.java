// Stand-in for Google Mobile Ads (com.google.android.gms.ads): ads never load.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
