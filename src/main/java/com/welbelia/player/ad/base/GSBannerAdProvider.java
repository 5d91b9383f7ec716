/*
 * Base class for banner ad providers. It defines the sixteen banner format codes and maps each
 * code to a size group and a screen position. It lets a provider announce readiness to listeners
 * through a property-change event. Subclasses supply getBanner and cleanupBanner, may override the
 * empty lifecycle hooks and needsCentering, and inherit consent tracking from GSAdConsentChecker.
 */
package com.welbelia.player.ad.base;

import android.view.View;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.IGSAnalyticsProvider;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class GSBannerAdProvider extends GSAdConsentChecker {

    /**
     * Codes come in runs that share one size and begin with the Top variant. The order within a
     * run follows GSBannerPosition, and the position mapping depends on that order.
     */
    public static final int GSShowBannerFormat320x50Top = 0;
	public static final int GSShowBannerFormat320x50Bottom = 1;
	public static final int GSShowBannerFormat300x250Top = 2;
	public static final int GSShowBannerFormat300x250Bottom = 3;
	public static final int GSShowBannerFormat120x600Top = 4;
	public static final int GSShowBannerFormat120x600Bottom = 5;
	public static final int GSShowBannerFormat120x600Left = 6;
	public static final int GSShowBannerFormat120x600Right = 7;
	public static final int GSShowBannerFormat468x60Top = 8;
	public static final int GSShowBannerFormat468x60Bottom = 9;
	public static final int GSShowBannerFormat468x60Left = 10;
	public static final int GSShowBannerFormat468x60Right = 11;
	public static final int GSShowBannerFormat728x90Top = 12;
	public static final int GSShowBannerFormat728x90Bottom = 13;
	public static final int GSShowBannerFormat728x90Left = 14;
	public static final int GSShowBannerFormat728x90Right = 15;

	public enum GSBannerPosition {
		GSBannerTop, GSBannerBottom, GSBannerLeft, GSBannerRight
	};
	
	protected static final String LOG_TAG = "GSAds_Banner";

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	protected IGSAnalyticsProvider mTracker = null;

	/**
	 * Returns the first code of the size run containing format. For example, 9 gives 8 (468x60),
	 * and anything below 2, negatives included, gives 0.
	 */
	public static int convertToSizeIndexFromBannerFormat(int format) {
		if (format >= GSShowBannerFormat728x90Top) {
			return GSShowBannerFormat728x90Top;
		} else if (format >= GSShowBannerFormat468x60Top) {
			return GSShowBannerFormat468x60Top;
		} else if (format >= GSShowBannerFormat120x600Top) {
			return GSShowBannerFormat120x600Top;
		} else if (format >= GSShowBannerFormat300x250Top) {
			return GSShowBannerFormat300x250Top;
		} else {
			return GSShowBannerFormat320x50Top;
		}
	}

	public static GSBannerPosition convertToPositionIndexForBannerFormat(int format) {
		int index = convertToSizeIndexFromBannerFormat(format);
		// The offset within the run picks the position: 9 - 8 = 1 gives GSBannerBottom, and 14 -
		// 12 = 2 gives GSBannerLeft. Only formats 0 to 15 produce an index inside the enum.
		return GSBannerPosition.values()[format - index];
	}


	/**
	 * Starts true, so a provider that never calls setIsReady counts as ready at once.
	 */
	private boolean isReady = true;
	public boolean getIsReady() {
				return isReady;
	}

	protected void setIsReady(boolean isReady) {
		boolean wasReady = this.isReady;
		this.isReady = isReady;
		// PropertyChangeSupport fires nothing when the old and new values are equal, so listeners
		// hear only real changes.
		pcs.firePropertyChange("isReady", wasReady, this.isReady);
	}

	public void addIsReadyListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void removeIsReadyListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Gets our analytics manager for this instance
	 */
	protected IGSAnalyticsProvider getAnalyticsManager()
	{
		// Fetched from the player activity on first use and cached after that.
		if (mTracker == null) {
			mTracker = GSPlayerActivity.Instance.getAnalyticsManager();
		}

		return mTracker;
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

	// ----------------------------------------------------------------------------------------
	// Banner management

	public abstract void cleanupBanner();
	public abstract View getBanner(int adFormat);

	/**
	 * Should this view be centered horizontally in the root layout
	 *
	 * @return true to center the banner horizontally
     */
	public boolean needsCentering() {
		return false;
	}

}
