// Stand-in for the Google Mobile Ads SDK, which is not served here (see README): called members only.
package com.google.ads.mediation.admob;

/** Names the AdMob network in an AdRequest's network extras. */
public class AdMobAdapter {
}
