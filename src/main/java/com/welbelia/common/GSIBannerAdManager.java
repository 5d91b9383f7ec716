package com.welbelia.common;

/**
 * Shows and hides the banner ad for the engine and follows the activity lifecycle.
 */
public interface GSIBannerAdManager {
    void updateConsentState(int state);
    /**
     * adFormat takes a GSShowBannerFormat constant; -1 and 16 place no banner.
     */
    void showBanner(int adFormat);
    void hideBanner();

    void onStart();
    void onPause();
    void onResume();
    void onStop();
    void onDestroy();
}
