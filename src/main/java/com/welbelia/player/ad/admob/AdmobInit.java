/*
 * Configures and starts the Mobile Ads SDK once per process, using values from the app's
 * resources, and records when the SDK reports that it is ready. init() takes the current global
 * request configuration and applies an optional test device, an optional maximum content rating
 * and the child-directed tags. It installs that configuration and then calls MobileAds.initialize,
 * whose completion callback sets the flag that isReady() returns. The flags are static, so only
 * the first init() call does this work; later calls only log.
 */
package com.welbelia.player.ad.admob;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.List;

class AdmobInit {

    private static final String LOG_TAG = "GSAds";
    /**
     * Set only by the SDK completion callback, so it stays false until initialization finishes;
     * nothing resets it.
     */
    private static boolean _isReady = false;

    /**
     * Set before any configuration work, so a repeated call skips everything even while the first
     * has not finished. Because init() is synchronized on the class, two callers cannot both see
     * false.
     */
    private static boolean _isInitializing = false;
    private static boolean _isDebugging = false;

    public synchronized static void init() {

        Log.d(LOG_TAG, "AdmobInit.init()");

        if (! _isInitializing) {

            Log.d(LOG_TAG, "AdmobInit Running First Time");

            _isInitializing = true;
            // The current player activity must be a GSGameWrapperActivity, or this cast throws.
            final GSGameWrapperActivity gameActivity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
            _isDebugging = (0 != (gameActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

            final Resources resources = gameActivity.getResources();
            // Starts from the existing global configuration, so settings not overwritten below are
            // kept.
            RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();

            // getIdentifier returns 0 for an absent resource and getString(0) throws, so this
            // resource and the two read below must be defined. An empty value here means no test
            // device.
            String testDeviceId = resources.getString(resources.getIdentifier("GSAdmobTestDeviceId","string", gameActivity.getPackageName()));
            if (testDeviceId != null && !testDeviceId.isEmpty()) {
                if (Log.isLoggable(LOG_TAG, Log.DEBUG))
                {
                    Log.d(LOG_TAG, "Admob.init - Adding test device:" + testDeviceId);
                }
                List<String> testDeviceIdList = Arrays.asList(testDeviceId);
                builder.setTestDeviceIds(testDeviceIdList);
            }
            String maxAgeRating = resources.getString(resources.getIdentifier("GSAdmobAgeRating", "string", gameActivity.getPackageName()));
            if (maxAgeRating != null && !maxAgeRating.isEmpty()) {
                builder.setMaxAdContentRating(maxAgeRating);
            }
            boolean isChildDirected = resources.getBoolean(resources.getIdentifier("GSAdmobChildDirected", "bool", gameActivity.getPackageName()));
            // Child-directed sets both the child-directed and the under-age-of-consent tags
            // together.
            if (isChildDirected) {
                builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
                builder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
            }
            MobileAds.setRequestConfiguration(builder.build());

            MobileAds.initialize(gameActivity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.d(LOG_TAG, "AdmobInit Admob Ready");
                    _isReady = true;
                }
            });
        }
    }

    public static boolean isReady() {
        return _isReady;
    }
}
