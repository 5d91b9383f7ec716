// Stand-in for the Google Mobile Ads SDK, which is not served here (see README): called members only.
package com.google.android.gms.ads.initialization;

/** What initialization reports; this stand-in has no mediation networks to list. */
public class InitializationStatus {
}
