package com.welbelia.player.ad.base;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.IGSAnalyticsProvider;

/**
 * Base for interstitial and rewarded video providers.
 */
public abstract class GSFullScreenAdProvider extends GSAdConsentChecker {

	public abstract boolean isEnabled();
	public abstract void requestAd();
	public abstract void requestRewardAd();

	/**
	 * Hands the reward of a watched video to the engine.
	 */
	public void giveVideoAdReward(String type, int amount) {
		// Needs Instance to be set. The reward is queued on the main looper; e.g. type Reward,
		// amount 1.
		GSPlayerActivity.Instance.getRenderer().threadSafeRaiseEvent("VideoAdReward", type, amount);
	}

	/**
	 * Looked up on each call, so it follows whatever Instance points to at that moment.
	 */
	protected IGSAnalyticsProvider getAnalyticsManager()
	{
		return GSPlayerActivity.Instance.getAnalyticsManager();
	}

	// ----------------------------------------------------------------------------------------
	// Lifecycle management
	public void onStart() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	/**
	 * false lets the activity handle back; a subclass returns true to keep it.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
