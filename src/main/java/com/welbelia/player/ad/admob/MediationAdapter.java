package com.welbelia.player.ad.admob;

import com.google.android.gms.ads.AdRequest;

/**
 * A mediation network behind AdMob: follows the lifecycle and the user's consent.
 */
public interface MediationAdapter {
    /**
     * Returns true when the adapter took the back press.
     */
    boolean onBackPressed();
    void onStart();
    void onPause();
    void onResume();
    void onStop();
    void onDestroy();
    void updateConsent(boolean consentGiven);
    /**
     * Called for each request, so the network gets the consent as it is at that moment.
     */
    void updateRequest(AdRequest.Builder adRequestBuilder);
}
