// Stand-in for the Chartboost SDK, which is not served here (see README): called members only.
package com.chartboost.sdk.privacy.model;

public class GDPR extends DataUseConsent {
    public static final String GDPR_STANDARD = "gdpr";

    public enum GDPR_CONSENT { NON_BEHAVIORAL, BEHAVIORAL }

    public GDPR(GDPR_CONSENT consent) { super(GDPR_STANDARD, consent); }
}
