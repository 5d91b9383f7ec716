// Stand-in for the Chartboost SDK, which is not served here (see README): called members only.
package com.chartboost.sdk.privacy.model;

public class COPPA extends DataUseConsent {
    public static final String COPPA_STANDARD = "coppa";

    public COPPA(boolean isChildDirected) { super(COPPA_STANDARD, isChildDirected); }
}
