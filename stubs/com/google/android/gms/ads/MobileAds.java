// Stand-in for the Google Mobile Ads SDK, which is not served here (see README): called members only.
// There is no ad server here: every load of a non-empty ad unit is filled, on the main thread and
// after the call returns, unless a test has made loads fail.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean loadsFail = false;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static RequestConfiguration getRequestConfiguration() { return requestConfiguration; }

    public static void setRequestConfiguration(RequestConfiguration configuration) { requestConfiguration = configuration; }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        handler.post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /** Makes the loads that follow fail (no fill). Only tests call this. */
    public static void setLoadsFail(boolean fail) { loadsFail = fail; }

    /** The stand-in's answer to a load: later on the main thread, filled or failed. */
    public static void answerLoad(String adUnitId, Runnable filled, final LoadAdErrorListener failed) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            handler.post(() -> failed.onLoadFailed(new LoadAdError(1, "Invalid request: no ad unit")));
        } else if (loadsFail) {
            handler.post(() -> failed.onLoadFailed(new LoadAdError(3, "No fill")));
        } else {
            handler.post(filled);
        }
    }

    /** Shows a fullscreen ad: showed, the reward if there is one, then dismissed. An ad shows once. */
    public static void show(final FullScreenContentCallback callback, final Runnable reward, boolean shownBefore) {
        handler.post(() -> {
            if (shownBefore) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad was shown before"));
                return;
            }
            callback.onAdShowedFullScreenContent();
            if (reward != null) reward.run();
            callback.onAdDismissedFullScreenContent();
        });
    }

    public interface LoadAdErrorListener {
        void onLoadFailed(LoadAdError error);
    }
}
