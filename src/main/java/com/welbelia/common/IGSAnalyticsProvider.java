/*
 * Declares what an analytics backend receives: six lifecycle callbacks that each take the Context,
 * plus tracking calls for ad events, purchases, consumables gained and spent, achievements,
 * scores, errors, custom events and scene changes, and a consent update. Every method returns
 * void.
 */
package com.welbelia.common;

import android.content.Context;

/**
 * An analytics service: the activity lifecycle plus the tracking calls of the ads and purchases.
 */
public interface IGSAnalyticsProvider {
    void onCreate(Context context);
    void onStart(Context context);
    void onResume(Context context);
    void onPause(Context context);
    void onStop(Context context);
    void onDestroy(Context context);

    /**
     * Most ad calls share the shape (providerName, adType, placement). AdsTest expects a banner
     * shown through AdMob to arrive with provider "admob" and type "banner".
     */
    void trackAdShown(String providerName, String adType, String placement);
    void trackAdLoadFailed(String providerName, String adType, String placement);
    void trackAdDisplayFailed(String providerName, String adType, String placement);
    void trackAdClicked(String providerName, String adType, String placement);
    void trackAdClosed(String providerName, String adType, String placement);
    /**
     * Unlike the other ad calls, this one takes no adType.
     */
    void trackAdRewarded(String providerName, String placement);
    void trackPurchase(String itemType, String itemId, String currencyCode, int amount, String eventSource, String store, String receipt, String signature);
    void trackMintConsumable(String consumable, int amount, String itemType, String purchaseItemId);
    void trackSinkConsumable(String consumable, int amount, String itemType, String purchaseItemId);
    void trackUpdateAchievement(String providerName, String achievement, int progress);
    void trackPostScore(String providerName, String leaderboard, int score);
    void trackError(String description);
    void trackEvent(String event, String value);
    void trackSceneChange(String prevScene, String nextScene);
    void updateConsentState(int consentState);
}
