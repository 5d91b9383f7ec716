/*
 * Loads and shows AdMob interstitial and rewarded ads, caching at most one of each. The
 * constructor reads the ad units through configure, starts AdmobInit and preloads both formats.
 * Each load callback stores the ad and attaches a full-screen callback. requestAd and
 * requestRewardAd either show the cached ad or call finishedRequest at once. Dismissal queues the
 * next load and then hands control back to the activity through finishedRequest. Pending flags
 * together with the cached-ad fields keep a second load from starting while one is outstanding.
 * Lifecycle calls are forwarded to an optional mediation adapter that is created by reflection.
 */
package com.welbelia.player.ad.admob;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.IGSAnalyticsProvider;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.ad.base.GSFullScreenAdProvider;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobFullscreenAd extends GSFullScreenAdProvider
{
	private static final String PROVIDER = "admob";

	/**
	 * Set only when configure finds an ad unit and setup does not throw. An interstitial load
	 * failure clears it for good.
	 */
	private boolean mEnabled = false;
	/**
	 * True from the start of an interstitial load until onAdLoaded runs, or until a failed load
	 * disables the provider.
	 */
	private boolean mAdRequestPending = false;
	/**
	 * True from the start of a rewarded load until that load succeeds or fails.
	 */
	private boolean mRewardedAdRequestPending = false;

	private String mInterstitialAdUnit;
	private String mRewardVideoAdUnit;
	/**
	 * Used for both formats only when neither the interstitial unit nor the rewarded unit is
	 * configured.
	 */
	private String mLegacyAdUnit;

	/**
	 * Cached interstitial. It is null until a load succeeds and is set back to null as soon as the
	 * ad is shown.
	 */
	private InterstitialAd mInterstitialAd;
	private RewardedAd mRewardedAd;
	/**
	 * Null unless the Chartboost resource flag is set and reflection succeeds. Every forward
	 * checks for null first.
	 */
	private MediationAdapter mMediationAdapter;

	@Override
	public boolean isEnabled()
	{
		// Ads count as enabled only when this provider is configured and the shared AdmobInit also
		// reports ready.
		return mEnabled && AdmobInit.isReady();
	}


	//region AppLifecycle Methods

	@Override
	public void onStart() {
		if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "onStart");
		}
		if(mMediationAdapter != null){
			mMediationAdapter.onStart();
		}
	}

	@Override
	public void onPause() {
		if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "onPause");
		}
		if(mMediationAdapter != null){
			mMediationAdapter.onPause();
		}

	}

	@Override
	public void onResume() {
		if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "onResume");
		}
		if(mMediationAdapter != null){
			mMediationAdapter.onResume();
		}
	}

	@Override
	public void onStop() {
		if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "onStop");
		}
		if(mMediationAdapter != null){
			mMediationAdapter.onStop();
		}
	}

	@Override
	public void onDestroy() {
		if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "onDestroy");
		}
		if(mMediationAdapter != null){
			mMediationAdapter.onDestroy();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns false when there is no adapter, so the back press is not consumed here.
		if(mMediationAdapter != null){
			return mMediationAdapter.onBackPressed();
		} else
			return false;
	}
	//endregion

	public AdmobFullscreenAd()
	{
		// Any exception during configuration or preloading leaves the provider disabled instead of
		// failing construction.
		try
		{
            GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
            if(!configure(activity)) {
                if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                    Log.d("GSAds_Fullscreen", "Admob - No Ad Unit, Disabled");
                }
                mEnabled = false;
            } else {
                mEnabled = true;

                if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                    Log.d("GSAds_Fullscreen", "Admob - Initing");
                }
                AdmobInit.init();

                setupInterstitialAds(activity);
                setupRewardVideoAds(activity);
            }
		}
		catch (Exception e){
			mEnabled = false;
			Log.e("GSAds_Fullscreen","Error initializing AdMob: " + e);
		}
	}

	@Override
	public void requestAd()
	{
		if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "requestAd - mEnabled = " + mEnabled + ", isLoaded = " + (mInterstitialAd != null));
		}

		// When disabled or nothing is cached, finishedRequest runs at once so the activity is not
		// left waiting. Unlike the rewarded path, no new load starts here.
		if (!mEnabled || mInterstitialAd == null)
		{
			finishedRequest();
			return;
		}

		mInterstitialAd.show(GSPlayerActivity.Instance);
	}

	@Override
	public void requestRewardAd()
	{
		if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "requestRewardAd - mEnabled = " + mEnabled + ", isLoaded = " + (mRewardedAd != null));
		}

		if (!mEnabled || mRewardedAd == null)
		{
			// Starts a fresh load when enabled. createNewRewardVideoAd skips it if a load is
			// pending or an ad is cached.
			if (mEnabled) createNewRewardVideoAd();
			finishedRequest();
			return;
		}

		final AdmobFullscreenAd self = this;

		mRewardedAd.show(GSPlayerActivity.Instance, new OnUserEarnedRewardListener() {
			@Override
			public void onUserEarnedReward(RewardItem rewardItem) {
				if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
					Log.d("GSAds_Fullscreen", "onRewarded(Reward)");
				}
				// The reward reaches the base class with the type and amount AdMob reports; the
				// analytics event follows.
				self.giveVideoAdReward(rewardItem.getType(), rewardItem.getAmount());
				getAnalyticsManager().trackAdRewarded(PROVIDER, mRewardVideoAdUnit);
			}
		});
	}

	/**
	 * Hands control back to the activity; called on dismissal, on a failed show, on empty requests
	 * and when ads are disabled.
	 */
	public void finishedRequest() {

		if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "finishedRequest");
		}
		GSGameWrapperActivity activity =  (GSGameWrapperActivity) GSPlayerActivity.Instance;
		activity.onAdFinished();
	}

	/**
	 * When disableAds is true (interstitial load failures), the provider switches off, clears both
	 * pending flags and returns control to the activity. When it is false (rewarded failures), the
	 * error is only logged.
	 */
	public void onAdFailedToLoad(LoadAdError error, boolean disableAds) {
		Log.e("GSAds_Fullscreen", "onAdFailedToLoad error:" + error.toString() + " disableAds:" + disableAds);
		if( disableAds ) {
			mEnabled = false;
			mAdRequestPending = false;
			mRewardedAdRequestPending = false;
			finishedRequest();
		}

	}

	/**
	 * Returns true when at least one unit is non-empty. For example, with only "GSAdMobAdUnit"
	 * set, both format units take its value; with only the interstitial unit set, the rewarded
	 * unit stays empty and its preload is skipped.
	 */
	private boolean configure(GSGameWrapperActivity activity)
	{
        Resources resources = activity.getResources();

        mLegacyAdUnit =  resources.getString(resources.getIdentifier("GSAdMobAdUnit", "string", activity.getPackageName()));
        mLegacyAdUnit = blankIfNull(mLegacyAdUnit);

        mInterstitialAdUnit = resources.getString(resources.getIdentifier("GSAdmobInterstitialAdUnit", "string", activity.getPackageName()));
        mInterstitialAdUnit = blankIfNull(mInterstitialAdUnit);

        mRewardVideoAdUnit = resources.getString(resources.getIdentifier("GSAdmobRewardVideoAdUnit", "string", activity.getPackageName()));
        mRewardVideoAdUnit = blankIfNull(mRewardVideoAdUnit);

		// The "GSAdmobChartboostMediated" bool resource is looked up the same way as the strings.
		final boolean chartboostEnabled = resources.getBoolean(resources.getIdentifier("GSAdmobChartboostMediated", "bool", activity.getPackageName()));
		if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "Chartboost mediation enabled: " + chartboostEnabled);
		}

        if(chartboostEnabled){

			try {
				// Loaded by name so the adapter class is needed only when mediation is switched
				// on. On the caught failures the field stays null and ads run without mediation.
				Class adapter = Class.forName("com.welbelia.player.ad.admob.GSChartboostAdapter");
				mMediationAdapter = (MediationAdapter) adapter.newInstance();

			} catch (ClassNotFoundException e) {
				Log.e("GSAds_Fullscreen", "Chartboost Adapter not found.");
			} catch (InstantiationException e) {
				Log.e("GSAds_Fullscreen", "Chartboost Adapter couldn't be instantiated.");
			} catch (IllegalAccessException e) {
				Log.e("GSAds_Fullscreen", "Chartboost Adapter not accessible.");
			}
		}

        // The legacy unit is applied only when both specific units are empty; if either one is
        // set, the legacy value is ignored.
        if(!mLegacyAdUnit.isEmpty() && mRewardVideoAdUnit.isEmpty() && mInterstitialAdUnit.isEmpty()) {
            mInterstitialAdUnit = mRewardVideoAdUnit = mLegacyAdUnit;
        }

        if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen","Admob - Legacy Ad Unit: " + mLegacyAdUnit);
		}

        if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "Admob - Interstitial Ad Unit: " + mInterstitialAdUnit);
		}

        if(Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "Admob - Reward Video Ad Unit: " + mRewardVideoAdUnit);
		}

        return !mLegacyAdUnit.isEmpty() || !mRewardVideoAdUnit.isEmpty() || !mInterstitialAdUnit.isEmpty();
	}

	private AdRequest createAdRequest() {

		AdRequest.Builder builder = new AdRequest.Builder();
		boolean consent = consentGiven();

		if (!consent) {
			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
				Log.d("GSAds_Fullscreen", "Admob.createAdRequest - Ad not personalized.");
			}
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}

		// The consent state is pushed to the mediation adapter each time a request is built, not
		// only once.
		if (mMediationAdapter != null) {
			mMediationAdapter.updateConsent(consent);
		}

		return builder.build();
	}

	private void setupInterstitialAds(final GSGameWrapperActivity activity)
	{
		// Does nothing when no interstitial unit is configured, so mAdRequestPending stays false.
		if(!mInterstitialAdUnit.isEmpty()){

			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
				Log.d("GSAds_Fullscreen", "Requesting interstitial ad for cache:" + mInterstitialAdUnit);
			}

			AdRequest adRequest = createAdRequest();
			// Marked pending before load is called, which stops createNewInterstitialAd from
			// starting a second load in the meantime.
			mAdRequestPending = true;

			final IGSAnalyticsProvider tracker = getAnalyticsManager();
			final AdmobFullscreenAd self = this;

			InterstitialAd.load(activity, mInterstitialAdUnit, adRequest, new InterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(InterstitialAd interstitialAd) {
					mInterstitialAd = interstitialAd;
					mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
						@Override
						public void onAdDismissedFullScreenContent() {
							if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
								Log.d("GSAds_Fullscreen", "onAdClosed(Interstitial)");
							}
							// The next load is queued before control returns. mInterstitialAd was
							// already cleared in onAdShowedFullScreenContent, so the guard in
							// createNewInterstitialAd lets the load through.
							self.createNewInterstitialAd();
							self.finishedRequest();
							tracker.trackAdClosed(PROVIDER, "interstitial", mInterstitialAdUnit);
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
								Log.d("GSAds_Fullscreen", "onAdFailedToShowFullScreenContent(Interstitial)");
							}
							// A failed show returns control but keeps the cached ad and starts no
							// new load.
							self.finishedRequest();
							tracker.trackAdLoadFailed(PROVIDER, "interstitial", mInterstitialAdUnit);
						}

						@Override
						public void onAdShowedFullScreenContent() {
							// Cleared on show so requestAd cannot show the same ad twice.
							mInterstitialAd = null;
							if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
								Log.d("GSAds_Fullscreen", "onAdShowedFullScreenContent(Interstitial)");
							}
							tracker.trackAdShown(PROVIDER, "interstitial", mInterstitialAdUnit);
						}
					});
					mAdRequestPending = false;
					if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
						Log.d("GSAds_Fullscreen", "onAdLoaded(Interstitial)");
					}
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadError) {
					tracker.trackAdLoadFailed(PROVIDER, "interstitial", mInterstitialAdUnit);
					// Passing true disables the provider and finishes any waiting request.
					self.onAdFailedToLoad(loadError, true);
				}
			});
		}
	}

	private void createNewInterstitialAd() {

		// A new load starts only when no load is in flight and no ad is cached.
		boolean adPendingOrCached = mAdRequestPending || mInterstitialAd != null;
		if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "createNewInterstitialAd - " + Boolean.toString(!adPendingOrCached));
		}

		if (!adPendingOrCached) {
			try {
				GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
				setupInterstitialAds(activity);
			} catch (Exception e) {
				Log.e("GSAds_Fullscreen", "Error loading AdMob ad: " + e);
			}
		}
	}

	private void setupRewardVideoAds(final GSGameWrapperActivity activity)
	{
		if(!mRewardVideoAdUnit.isEmpty()){
			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
				Log.d("GSAds_Fullscreen", "Requesting reward video ad for cache:" + mRewardVideoAdUnit);
			}

			AdRequest adRequest = createAdRequest();

			final IGSAnalyticsProvider tracker = getAnalyticsManager();
			mRewardedAdRequestPending = true;
			final AdmobFullscreenAd self = this;
			RewardedAd.load(activity, mRewardVideoAdUnit, adRequest, new RewardedAdLoadCallback() {
				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					if(Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
						Log.d("GSAds_Fullscreen","onRewardedVideoAdFailedToLoad()");
					}
					tracker.trackAdLoadFailed(PROVIDER, "rewarded", mRewardVideoAdUnit);
					// Cleared so the next requestRewardAd can start a new load.
					mRewardedAdRequestPending = false;
					// Passing false keeps the provider enabled, so a later requestRewardAd can try
					// again.
					self.onAdFailedToLoad(loadAdError, false);
					mRewardedAd = null;
				}

				@Override
				public void onAdLoaded(RewardedAd rewardedAd) {
					if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
						Log.d("GSAds_Fullscreen", "onRewardedVideoAdLoaded()");
					}
					mRewardedAd = rewardedAd;
					mRewardedAdRequestPending = false;
					mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
						@Override
						public void onAdDismissedFullScreenContent() {
							if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
								Log.d("GSAds_Fullscreen", "onAdDismissedFullScreenContent(RewardedAd)");
							}
							self.createNewRewardVideoAd();
							self.finishedRequest();
							tracker.trackAdClosed(PROVIDER, "rewarded", mRewardVideoAdUnit);
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
								Log.d("GSAds_Fullscreen", "onAdFailedToShowFullScreenContent(RewardedAd)");
							}
							self.finishedRequest();
							tracker.trackAdLoadFailed(PROVIDER, "rewarded", mRewardVideoAdUnit);
						}

						@Override
						public void onAdShowedFullScreenContent() {
							// Cleared on show so dismissal can load a replacement and the ad is
							// not shown twice.
							mRewardedAd = null;
							if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
								Log.d("GSAds_Fullscreen", "onAdShowedFullScreenContent(RewardedAd)");
							}
							tracker.trackAdShown(PROVIDER, "rewarded", mRewardVideoAdUnit);
						}
					});
				}
			});
		}
	}

	private void createNewRewardVideoAd() {
		// Uses the same guard as the interstitial path: no load while one is pending or an ad is
		// cached.
		boolean adPendingOrCached = mRewardedAdRequestPending || mRewardedAd != null;
		if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "createNewRewardVideoAd - " + Boolean.toString(mRewardedAd != null));
		}

		if (!adPendingOrCached) {
			try {
				GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
				setupRewardVideoAds(activity);
			} catch (Exception e) {
				Log.e("GSAds_Fullscreen", "Error loading AdMob ad: " + e);
			}
		}
	}

	private boolean isNetworkAvailable() {
		GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Returns true only when there is an active network and it reports itself connected.
		return networkInfo != null && networkInfo.isConnected();
	}

	private String blankIfNull(String string){
		// Maps null to an empty string so configure can call isEmpty without null checks.
		return string == null ? "" : string;
	}

}
