/*
 * Shows one AdMob banner at the screen's full width, reading its ad unit from string resources
 * with a fallback key. getBanner builds a hidden AdView, attaches a listener, starts the load and
 * records the view in _adView. The listener reveals the view and reports analytics only while that
 * view is still the recorded one. cleanupBanner and the lifecycle methods act only on that
 * recorded view, so at most one banner is tracked at a time. Readiness needs both the shared
 * AdmobInit and the base provider to be ready.
 */
package com.welbelia.player.ad.admob;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.IGSAnalyticsProvider;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.ad.base.GSBannerAdProvider;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdmobBannerAd extends GSBannerAdProvider
{
	private static final String PROVIDER = "admob";
	private static final String LOG_TAG = "GSAds";

	/**
	 * Ad unit id passed to every AdView this provider creates.
	 */
	private String _adUnit;
	/**
	 * The banner currently owned by this provider. It is null before the first getBanner, after
	 * cleanupBanner, and after the current view fails to load.
	 */
	private AdView _adView;
	private String _appId;
	private boolean _isChildDirected = true;
	private boolean _isDesignedForFamilies = true;
	private String _maxAdContentRating = "";

	/**
	 * Tries "GSAdmobBannerAdUnit" first and then "GSAdMobAdUnit". Only when both are empty is the
	 * provider marked not ready; otherwise the shared AdmobInit is started.
	 */
	public AdmobBannerAd()
	{
		GSGameWrapperActivity activity =  (GSGameWrapperActivity) GSPlayerActivity.Instance;
		Resources resources = activity.getResources();

		_adUnit = resources.getString(resources.getIdentifier("GSAdmobBannerAdUnit", "string", activity.getPackageName()));
		Log.d(LOG_TAG, "AdmobBannerAd - Ad Unit: " + _adUnit);

		if (_adUnit == null || _adUnit.isEmpty())
		{
			_adUnit = resources.getString(resources.getIdentifier("GSAdMobAdUnit", "string", activity.getPackageName()));
			if (_adUnit == null || _adUnit.isEmpty())
			{
				setIsReady(false);
			}
			else
			{
				AdmobInit.init();
			}
		}
		else {
			AdmobInit.init();
			if (Log.isLoggable(LOG_TAG, Log.DEBUG))
			{
				Log.d(LOG_TAG, "AdmobBannerAd - Ad Unit: " + _adUnit);
			}
		}
	}

	@Override
	public boolean getIsReady() {
		// Both conditions must hold, so a configured unit still reports not ready until AdmobInit
		// does.
		return AdmobInit.isReady() && super.getIsReady();
	}

	/**
	 * Converts the display width from pixels to dp and asks AdMob for an anchored adaptive size at
	 * that width.
	 */
	private AdSize getFullWidthAdaptiveSize() {
		Display display = GSPlayerActivity.Instance.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// For example, 1080 px at density 2.75 gives 392.7, which the cast truncates to 392 dp.
		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
				GSPlayerActivity.Instance, adWidth);
	}

	/**
	 * Without consent, the request carries the extras key "npa" set to "1", which asks AdMob for
	 * non-personalized ads.
	 */
	private AdRequest createAdRequest() {

		AdRequest.Builder builder = new AdRequest.Builder();
		boolean consent = consentGiven();

		if( ! consent)   {
			if (Log.isLoggable(LOG_TAG, Log.DEBUG))
			{
				Log.d(LOG_TAG,"Admob.createAdRequest - Ad not personalized.");
			}

			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}

		return builder.build();
	}


	@Override
	public View getBanner(final int adFormat) {

		if (Log.isLoggable(LOG_TAG, Log.DEBUG))
		{
			Log.d(LOG_TAG,"Admob.getBanner - "+Integer.toString(adFormat));
		}

		GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;

		AdRequest adRequest = createAdRequest();

		if (Log.isLoggable(LOG_TAG, Log.DEBUG))
		{
			Log.d(LOG_TAG,"Admob.getBanner - Creating adview.");
		}

		AdView adView = new AdView(activity);
		// The view starts GONE so it takes no layout space until onAdLoaded makes it visible.
		adView.setVisibility(View.GONE);
		adView.setAdSize(getFullWidthAdaptiveSize());
		adView.setAdUnitId(_adUnit);

		final IGSAnalyticsProvider tracker = activity.getAnalyticsManager();
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
				if (Log.isLoggable(LOG_TAG, Log.DEBUG))
				{
					Log.d(LOG_TAG,"Admob.getBanner - Ad loaded.");
				}
				// This identity check makes late callbacks from a banner that was replaced or
				// cleaned up leave the current view and the analytics untouched.
				if (_adView == adView) {
					if (Log.isLoggable(LOG_TAG, Log.DEBUG))
					{
						Log.d(LOG_TAG,"Admob.getBanner - Ad visible.");
					}
					_adView.setVisibility(View.VISIBLE);
					tracker.trackAdShown(PROVIDER, "banner", _adUnit);
				}
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				// Code to be executed when an ad request fails.
				tracker.trackAdLoadFailed(PROVIDER, "banner", _adUnit);
				if (_adView == adView) {
					if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
						Log.d(LOG_TAG, "AdmobBannerAd.onAdFailedToLoad: " + adError.toString());
					}
					// A failed load destroys its view only while it is the current one, and clears
					// _adView so later pause or resume calls skip it.
					_adView.destroy();
					_adView = null;
				}
			}

			@Override
			public void onAdOpened() {
				// Code to be executed when an ad opens an overlay that
				// covers the screen.
				tracker.trackAdClicked(PROVIDER, "banner", _adUnit);
				if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
					Log.d(LOG_TAG, "AdmobBannerAd.onAdOpened");
				}
			}

			@Override
			public void onAdClosed() {
				// Code to be executed when the user is about to return
				// to the app after tapping on an ad.
				tracker.trackAdClosed(PROVIDER, "banner", _adUnit);
			}
		});

		adView.loadAd(adRequest);
		// The view is recorded only after loadAd; the listener compares against this field when
		// its callbacks run.
		_adView = adView;
		return adView;

	}

	@Override
	public void cleanupBanner() {
		// Hides and destroys the recorded banner, then clears the field so the pause and resume
		// calls skip it.
		if (_adView != null) {
			_adView.setVisibility(View.GONE);
			_adView.destroy();
			_adView = null;
		}
	}

	@Override
	public void onPause() {
		if (_adView != null) {
			_adView.pause();
		}
	}

	@Override
	public void onResume() {
		if (_adView != null) {
			_adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (_adView != null) {
			_adView.destroy();
		}
	}
}
