/*
 * Builds every service the game uses in onCreate and forwards the Android lifecycle callbacks to
 * them. The engine reaches each service through a getter on this activity. On start and resume,
 * the base Activity method runs first and the services follow. On pause, stop and destroy, the
 * services run first and the base method runs last. The IAP provider gets no onStart, the
 * streaming music provider gets no lifecycle calls here, and back presses are offered to the
 * fullscreen ad provider first.
 */
package com.welbelia.player;

import android.os.Bundle;

import com.welbelia.common.GSIBannerAdManager;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.GameRenderer;
import com.welbelia.common.IGSAnalyticsProvider;
import com.welbelia.common.IGSIAPProvider;
import com.welbelia.player.ad.admob.AdmobFullscreenAd;
import com.welbelia.player.ad.base.GSBannerAdManager;
import com.welbelia.player.ad.base.GSFullScreenAdProvider;
import com.welbelia.player.analytics.GSAnalyticsManager;
import com.welbelia.player.streaming.GSStreamingMusicProvider;
import com.welbelia.player.streaming.feedfm.FeedFmProvider;

/**
 * Hosts the game: creates the renderer, analytics, ads, purchases and streaming music, and hands
 * them the activity lifecycle. The engine reaches each part through the getters.
 */
public class GSGameWrapperActivity extends GSPlayerActivity {

    private GameRenderer _renderer;
    private GSAnalyticsManager _analyticsManager;
    private GSIBannerAdManager _bannerAdManager;
    private GSFullScreenAdProvider _fullScreenAdProvider;
    private IGSIAPProvider _iapProvider;
    private GSStreamingMusicProvider _streamingMusicProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets GSPlayerActivity.Instance to this activity before any service below
        // is constructed.
        super.onCreate(savedInstanceState);
        // The layout is set before the services are built, and it holds rootViewGroup, where the
        // tests find the banner view.
        setContentView(R.layout.main);

        _renderer = new GameRenderer();
        _analyticsManager = new GSAnalyticsManager();
        // Analytics gets its onCreate right away because the activity's own onCreate is already
        // running, and no later callback would deliver it.
        _analyticsManager.onCreate(this);
        _bannerAdManager = new GSBannerAdManager();
        _fullScreenAdProvider = new AdmobFullscreenAd();
        _iapProvider = new GoogleBillingInAppPurchase();
        _streamingMusicProvider = new FeedFmProvider(this);
    }

    @Override
    public GameRenderer getRenderer() { return _renderer; }

    @Override
    public IGSAnalyticsProvider getAnalyticsManager() { return _analyticsManager; }

    public GSIBannerAdManager getBannerAdManager() { return _bannerAdManager; }

    public GSFullScreenAdProvider getFullScreenAdProvider() { return _fullScreenAdProvider; }

    public IGSIAPProvider getIAPProvider() { return _iapProvider; }

    public GSStreamingMusicProvider getStreamingMusicProvider() { return _streamingMusicProvider; }

    /** A fullscreen ad has finished: the engine takes control back. */
    public void onAdFinished() {
        // Goes through the renderer's handler, so the engine gets the event later on the main
        // looper rather than during this call. The null value and the count 0 carry no data.
        _renderer.threadSafeRaiseEvent("AdFinished", null, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        _analyticsManager.onStart(this);
        _bannerAdManager.onStart();
        _fullScreenAdProvider.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _analyticsManager.onResume(this);
        _bannerAdManager.onResume();
        _fullScreenAdProvider.onResume();
        _iapProvider.onResume();
    }

    @Override
    protected void onPause() {
        // Services are paused before super.onPause, the reverse of onResume, so they stop while
        // the activity is still resumed.
        _analyticsManager.onPause(this);
        _bannerAdManager.onPause();
        _fullScreenAdProvider.onPause();
        _iapProvider.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        _analyticsManager.onStop(this);
        _bannerAdManager.onStop();
        _fullScreenAdProvider.onStop();
        _iapProvider.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        _analyticsManager.onDestroy(this);
        _bannerAdManager.onDestroy();
        _fullScreenAdProvider.onDestroy();
        _iapProvider.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A provider returns true when it has handled the press. The base provider returns false,
        // so by default the press reaches Activity.onBackPressed and the activity finishes.
        if (!_fullScreenAdProvider.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
