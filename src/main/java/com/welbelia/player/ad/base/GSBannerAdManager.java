/*
 * Picks a banner ad provider by a name read from a string resource, creates it by reflection, and
 * places its banner view at the top or bottom of the activity's root layout. A showBanner request
 * made while the provider is not ready is remembered. propertyChange replays it once the provider
 * reports it is ready, and also passes on the consent state stored by updateConsentState. View
 * work is posted to the UI thread, where cleanupBannerAd removes the previous banner before a new
 * one is added. Lifecycle calls are forwarded to the provider when one exists.
 */
package com.welbelia.player.ad.base;

import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welbelia.common.GSIBannerAdManager;
import com.welbelia.common.GSPlayerActivity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;

public class GSBannerAdManager implements GSIBannerAdManager, PropertyChangeListener {

	private GSBannerAdProvider _bannerAdProvider;
    private static final String PROVIDER_CONFIG_KEY = "GSBannerAdProvider";

    /**
     * Kept here so a state set before the provider is ready can be handed over when it becomes
     * ready; -2 until updateConsentState is called.
     */
    private int _privacyConsentState = -2;
    /**
     * Only one deferred show is kept: the first format requested while the provider is not ready
     * wins until it is replayed.
     */
    private boolean _showBannerWhenManagerIsReady = false;
    private int _showBannerWhenManagerIsReadyAdFormat = 0;
    private static final String LOG_TAG = "GSAds";
    /**
     * The banner currently in the root layout, or null; it is read and changed only inside
     * runnables posted to the UI thread.
     */
    private View _bannerView;

    public GSBannerAdManager() {

        try {
            GSPlayerActivity gsContext = GSPlayerActivity.Instance;
            Resources resources = gsContext.getResources();
            String managerName = gsContext.getString(resources.getIdentifier(PROVIDER_CONFIG_KEY, "string", gsContext.getPackageName()));
            if (Log.isLoggable(LOG_TAG, Log.DEBUG))
                Log.d(LOG_TAG, "GSBannerAdManager. Finding banner ad provider for: " + managerName);

            String managerClassName = null;
            // An unknown or missing name leaves the class name null, so no provider is created and
            // every later show request is rejected.
            if ("admob".equalsIgnoreCase(managerName)) {
                managerClassName = "com.welbelia.player.ad.admob.AdmobBannerAd";
            } else if ("ironsrc".equalsIgnoreCase(managerName)) {
                managerClassName = "com.welbelia.player.ad.ironsource.IronSourceBannerAd";
            } else if ("viewer".equalsIgnoreCase(managerName)) {
                managerClassName = "com.welbelia.viewer.GSBannerAdStub";
            }

            Class bannerProviderClass = null;
            if (managerClassName != null)
                bannerProviderClass = Class.forName(managerClassName);

            if (bannerProviderClass != null) {
                Log.e(LOG_TAG,"GSBannerAdManager. Create banner ad object for: " + managerName);
                // Uses the first public constructor and calls it with no arguments. Any failure is
                // caught below and leaves the provider null.
                Constructor constructor = bannerProviderClass.getConstructors()[0];
                _bannerAdProvider = (GSBannerAdProvider) constructor.newInstance();
                _bannerAdProvider.addIsReadyListener(this);
            } else if (managerClassName != null) {
                Log.e(LOG_TAG,"GSBannerAdManager. Class Not Found For: " + managerClassName);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG,"GSBannerAdManager. Unable to create banner ad class " + e.getMessage());
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Reacts only to this provider's isReady change, and only once it is true. The listener is
        // then removed, so the deferred show is replayed at most once.
        if (evt.getSource() == _bannerAdProvider && evt.getPropertyName() == "isReady") {

            if (_bannerAdProvider.getIsReady()) {

                _bannerAdProvider.removeIsReadyListener(this);
                _bannerAdProvider.setConsentState(_privacyConsentState);

                if (_showBannerWhenManagerIsReady) {
                    Log.e(LOG_TAG,"GSBannerAdManager. Re-Trying to show banner");
                    _showBannerWhenManagerIsReady = false;
                    showBanner(_showBannerWhenManagerIsReadyAdFormat);
                }
            }
        }
    }

	//----------------------------------------------------------------------------------------
	// GSIBannerAdManager implementation

    @Override
    public void updateConsentState(int state) {
        _privacyConsentState = state;
        if (_bannerAdProvider != null)
            _bannerAdProvider.setConsentState(state);
    }

    @Override
	public void showBanner(final int adFormat) {
	    Log.d(LOG_TAG, "showBanner("+ Integer.toString(adFormat) + ")");
		// Valid formats are 0 to 15, matching the format constants in GSBannerAdProvider.
		if (_bannerAdProvider == null ||
				adFormat < 0 || adFormat > 15) {
            Log.e(LOG_TAG,"GSBannerAdManager. Can not show banner format " + adFormat);
			return;
		}

        if (!_bannerAdProvider.getIsReady()) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG))
                Log.d(LOG_TAG,"GSBannerAdManager. Unable to show banner will wait for manager to be ready");

            if (!_showBannerWhenManagerIsReady) {
                _showBannerWhenManagerIsReady = true;
                _showBannerWhenManagerIsReadyAdFormat = adFormat;
            }
            return;
        }

        Log.d(LOG_TAG, "Running banner add fetch on UI thread.");
        GSPlayerActivity.Instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {
					
					// Removes any earlier banner first, so at most one banner view sits in the
					// root layout.
					cleanupBannerAd();
					
					if (Log.isLoggable(LOG_TAG, Log.DEBUG))
						Log.d(LOG_TAG,"GSBannerAdManager. Getting Banner from Provider.");

					View bannerView = _bannerAdProvider.getBanner(adFormat);
					if (bannerView != null) {

						GSPlayerActivity gsContext = GSPlayerActivity.Instance;
						if (Log.isLoggable(LOG_TAG, Log.DEBUG))
							Log.d(LOG_TAG,"GSBannerAdManager. Adjusting banner layout.");

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);

						// Only a bottom position aligns to the parent's bottom. Left and right
						// fall through to the top; for example, format 14 maps to GSBannerLeft and
						// gets ALIGN_PARENT_TOP.
						GSBannerAdProvider.GSBannerPosition bp = GSBannerAdProvider.convertToPositionIndexForBannerFormat(adFormat);
						if (bp == GSBannerAdProvider.GSBannerPosition.GSBannerBottom) {
							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						} else {
							params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						}

						if (Log.isLoggable(LOG_TAG, Log.DEBUG))
							Log.d(LOG_TAG,"GSBannerAdManager. Adding to activity root view group.");

						// Finds the layout through the id resource named rootViewGroup. If it is
						// not a RelativeLayout, the cast throws and the catch below logs it.
						RelativeLayout rootLayout = (RelativeLayout)gsContext.findViewById(
								gsContext.getResources().getIdentifier("rootViewGroup", "id", gsContext.getPackageName()));

						if (rootLayout != null) {
							if (_bannerAdProvider.needsCentering())
								rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
							rootLayout.addView(bannerView, params);
							bannerView.bringToFront();
							_bannerView = bannerView;
						} else{
						    Log.e(LOG_TAG, "GSBannerAdManager. rootLayout is null");
                        }
					}
				} catch (Exception e) {
				    String errorMessage = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
					Log.e(LOG_TAG,"GSBannerAdManager. Error displaying banner cause: " + errorMessage);
				}
			}

		});
	}

	@Override
	public void hideBanner() {
		if (_bannerAdProvider != null){

	        if (Log.isLoggable(LOG_TAG, Log.DEBUG))
                Log.d(LOG_TAG, "GSBannerAdManager.hideBanner");
		    
            // Posted to the UI thread because cleanup detaches a view from the layout.
            GSPlayerActivity.Instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					cleanupBannerAd();
				}
			});
		}
	}
	
	private void cleanupBannerAd() {

		if (Log.isLoggable(LOG_TAG, Log.DEBUG))
	        Log.d(LOG_TAG, "GSBannerAdManager.cleanupBannerAd");
		
		if (_bannerView != null) {
			ViewGroup parent = (ViewGroup) _bannerView.getParent();
			parent.removeView(_bannerView);
			_bannerView = null;		
		}

		// The provider's own cleanup runs even when no view was attached, for example after a show
		// in which the root layout was not found.
		if (_bannerAdProvider != null)
			_bannerAdProvider.cleanupBanner();
	}
	
	//------------------------------------------------------------------------------------------
	// Lifecycle management

	@Override
	public void onStart() {
	    
	    if (Log.isLoggable(LOG_TAG, Log.DEBUG))
	        Log.d(LOG_TAG, "GSBannerAdManager.onStart");
	    
		// Each lifecycle call is forwarded only when a provider was created; without one, these
		// methods only log.
		if (_bannerAdProvider != null)
			_bannerAdProvider.onStart();	    
	}

	@Override
	public void onPause() {
	    
	    if (Log.isLoggable(LOG_TAG, Log.DEBUG))
	        Log.d(LOG_TAG, "GSBannerAdManager.onPause");

		if (_bannerAdProvider != null)
			_bannerAdProvider.onPause();
	}

	@Override
	public void onResume() {
	    
	    if (Log.isLoggable(LOG_TAG, Log.DEBUG))
            Log.d(LOG_TAG, "GSBannerAdManager.onResume");
	    
		if (_bannerAdProvider != null)
			_bannerAdProvider.onResume();		
	}

	@Override
	public void onStop() {
	    
	    if (Log.isLoggable(LOG_TAG, Log.DEBUG))
	        Log.d(LOG_TAG, "GSBannerAdManager.onStop");
	    
		if (_bannerAdProvider != null)
			_bannerAdProvider.onStop();		
	}

	@Override
	public void onDestroy() {
	    
	    if (Log.isLoggable(LOG_TAG, Log.DEBUG))
	        Log.d(LOG_TAG, "GSBannerAdManager.onDestroy");
	    
		if (_bannerAdProvider != null)
			_bannerAdProvider.onDestroy();
	}
}
