/*
 * Tracks one privacy consent state per instance, backed by a preferences value that all instances
 * share through a static cache. consentGiven() has to run first: it loads the stored value once,
 * using -2 when nothing was saved, and adopts it as this instance's state. Only after that does
 * setConsentState() take effect, and it saves values above -2.
 */
package com.welbelia.player.ad.base;

import android.content.SharedPreferences;
import android.util.Log;

import com.welbelia.common.GSPlayerActivity;

public class GSAdConsentChecker {

    private static final String CONSENT_PREF_KEY = "GSConsentState";
    private static final String CHECKER_LOG_TAG = "GSAds";

    private int consentState = -3;
    /**
     * Static, so a value loaded or written once is reused by every instance without reading
     * preferences again.
     */
    private static int lastPrefConsentState = -3;

    /**
     * Updates the privacy state once a state is known; states above -2 are persisted.
     * @param state -3 = unknown, -2 = no user choice, 1 = agree tracking
     */
    public void setConsentState(int state) {

        // no known state yet, ignore the request
        if (consentState == -3) {
            // Calls made before consentGiven() has set a state are dropped, not queued.
            return;
        }

        if (state == consentState)
            return; // no change

        // let our store know
        consentState = state;
        if (consentState > -2) {
            SharedPreferences preferences = GSPlayerActivity.Instance.getPreferences(0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(CONSENT_PREF_KEY, consentState);
            editor.commit();
            lastPrefConsentState = consentState;
        }
    }

    public boolean consentGiven() {

        if (Log.isLoggable(CHECKER_LOG_TAG, Log.DEBUG))
            Log.d(CHECKER_LOG_TAG, "================= Figuring out consent state");

        if (lastPrefConsentState == -3 && GSPlayerActivity.Instance != null) {
            SharedPreferences preferences = GSPlayerActivity.Instance.getPreferences(0);
            lastPrefConsentState = preferences.getInt(CONSENT_PREF_KEY, -2);

            if (Log.isLoggable(CHECKER_LOG_TAG, Log.DEBUG))
                Log.d(CHECKER_LOG_TAG, "Loaded Consent State: " + lastPrefConsentState);
        }

        if (consentState == -3)
            consentState = lastPrefConsentState;
        if (Log.isLoggable(CHECKER_LOG_TAG, Log.DEBUG))
            Log.d(CHECKER_LOG_TAG, "Consent State: " + consentState);
        // Only exactly 1 counts as consent. -2, any other value, or -3 (left when no activity
        // existed to read from) all return false.
        return consentState == 1;
    }
}
