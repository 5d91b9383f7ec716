// Stand-in for the Google Mobile Ads SDK, which is not served here (see README): called members only.
// It draws a plain solid colour in place of the ad's creative.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(63, 81, 181));
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    /**
     * An unset ad unit only fails the load and an unset size is ignored, where the real loadAd
     * throws.
     */
    public void loadAd(AdRequest request) {
        MobileAds.answerLoad(adUnitId,
                () -> { if (!destroyed && adListener != null) adListener.onAdLoaded(); },
                error -> { if (!destroyed && adListener != null) adListener.onAdFailedToLoad(error); });
    }

    public void pause() {}

    public void resume() {}

    public void destroy() { destroyed = true; }
}
