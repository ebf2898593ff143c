/*
 * Stand-in for Google Mobile Ads' RewardedAd (the ads SDK can't be had here). An ad loads, on the
 * main thread, for any non-empty ad unit id. Shown on an activity that is not finishing, it is
 * shown, earns the ad unit's reward and is dismissed; on a finishing activity the show fails.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Collections;
import java.util.UUID;

public class RewardedAd {
    /** The reward every ad unit is set up with here. */
    public static final RewardItem REWARD = new RewardItem("Reward", 1);

    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback = new FullScreenContentCallback() {};

    private RewardedAd(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: empty ad unit id"));
                return;
            }
            callback.onAdLoaded(new RewardedAd(new ResponseInfo(UUID.randomUUID().toString(),
                    Collections.singletonList(new AdapterResponseInfo(RewardedAd.class.getName(), null)))));
        });
    }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (activity.isFinishing()) {
            callback.onAdFailedToShowFullScreenContent(new AdError(3, "The app is not in the foreground"));
            return;
        }
        callback.onAdShowedFullScreenContent();
        callback.onAdImpression();
        listener.onUserEarnedReward(REWARD);
        callback.onAdDismissedFullScreenContent();
    }
}
