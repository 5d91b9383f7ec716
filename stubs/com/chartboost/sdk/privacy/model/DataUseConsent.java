// Stand-in for the Chartboost SDK, which is not served here (see README): called members only.
package com.chartboost.sdk.privacy.model;

/** A user's consent under one privacy standard. */
public abstract class DataUseConsent {
    private final String privacyStandard;
    private final Object consent;

    protected DataUseConsent(String privacyStandard, Object consent) {
        this.privacyStandard = privacyStandard;
        this.consent = consent;
    }

    public String getPrivacyStandard() { return privacyStandard; }

    public Object getConsent() { return consent; }
}
