/*
 * Passes the player's consent choice to the Chartboost SDK as data-use consent entries, and reads
 * a creator version string when started; the other mediation hooks do nothing. updateConsent adds
 * a CCPA opt-out of sale on every call. When consent is given it then adds a behavioral GDPR
 * entry. When consent is refused it adds a COPPA entry set to true and a non-behavioral GDPR
 * entry.
 */
package com.welbelia.player.ad.admob;

import android.content.res.Resources;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.privacy.model.CCPA;
import com.chartboost.sdk.privacy.model.COPPA;
import com.chartboost.sdk.privacy.model.GDPR;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.google.android.gms.ads.AdRequest;

public class GSChartboostAdapter implements MediationAdapter {

    static final String LOG_TAG = "GSChartboostAdapter";
    /**
     * Filled in by onStart and null until then.
     */
    private String creatorVersion;

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public void onStart() {
        Resources resources = GSPlayerActivity.Instance.getResources();
        // The creatorVersion string resource must exist, because an identifier of 0 makes
        // getString throw.
        creatorVersion = resources.getString(resources.getIdentifier("creatorVersion", "string", GSPlayerActivity.Instance.getPackageName()));
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void updateConsent(boolean consentGiven) {
        GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;

        CCPA ccpa = new CCPA(CCPA.CCPA_CONSENT.OPT_OUT_SALE);
        Chartboost.addDataUseConsent(activity, ccpa);

        if (consentGiven)
        {
            GDPR gdpr = new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL);
            Chartboost.addDataUseConsent(activity, gdpr);
        }
        else
        {
            COPPA coppa = new COPPA(true);
            Chartboost.addDataUseConsent(activity, coppa);

            GDPR gdpr = new GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL);
            Chartboost.addDataUseConsent(activity, gdpr);
        }
    }

    @Override
    public void updateRequest(AdRequest.Builder adRequestBuilder) {

    }
}
