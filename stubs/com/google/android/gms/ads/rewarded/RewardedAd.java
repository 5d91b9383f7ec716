// Stand-in for the Google Mobile Ads SDK, which is not served here (see README): called members only.
// The reward is the ad unit's setting, which lives on the ad server; this stand-in's units all
// give one "Reward".
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback callback;
    private boolean shown = false;

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
        // Context and request go unused here, unlike the SDK.
        MobileAds.answerLoad(adUnitId, () -> loadCallback.onAdLoaded(new RewardedAd()), loadCallback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        MobileAds.show(callback, () -> listener.onUserEarnedReward(new RewardItem("Reward", 1)), shown);
        shown = true;
    }
}
