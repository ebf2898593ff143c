/* Stand-in for Google Mobile Ads' RewardedAdLoadCallback (the ads SDK can't be had here). */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {}

    public void onAdFailedToLoad(LoadAdError adError) {}
}
