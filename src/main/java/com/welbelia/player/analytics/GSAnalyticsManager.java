/*
 * Fans analytics calls out to a list of provider objects that is built when the manager is
 * created. onCreate reads a string-array resource of provider names and turns each name into a
 * class in this package by reflection. It keeps every instance it can build and reads a bool
 * resource that gates scene-change forwarding. Each other lifecycle and tracking method loops over
 * the kept providers in resource order and passes its arguments through. onCreate must come first:
 * before it the list is empty and every call does nothing.
 */
package com.welbelia.player.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.welbelia.common.IGSAnalyticsProvider;

import java.util.ArrayList;

public class GSAnalyticsManager implements IGSAnalyticsProvider {
    private static final String LOG_TAG = "GSAnalytics";
    /**
     * Filled only by initialize, in the order the names appear in the resource array. A name
     * listed twice yields two separate instances, and each of them receives every call. The field
     * is public and can be reassigned from outside, which is why each forwarding method checks it
     * for null.
     */
    public ArrayList<IGSAnalyticsProvider> _providers = new ArrayList<IGSAnalyticsProvider>();
    /**
     * Stays false unless the bool resource read in initialize says otherwise; only
     * trackSceneChange consults it.
     */
    private boolean _trackSceneChanges = false;
    
    /**
     * Called only from onCreate. The list is never cleared here, so a second onCreate appends a
     * fresh set of providers after the first.
     */
    private void initialize(Context context) {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "Checking For Enabled Analytics Providers");
        
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        
        // get the list of providers from the app resources
        int analyticsProvidersArrayResId = res.getIdentifier("GSAnalyticsProviders", "array", pkg);
        // getIdentifier returns 0 for a missing resource, and getStringArray(0) then throws
        // Resources.NotFoundException, so the app must define this array. An empty array leaves
        // the manager with no providers.
        String[] analyticsProviders = res.getStringArray(analyticsProvidersArrayResId);
        for (String providerName : analyticsProviders) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "Requesting Analytics Provider: " + providerName);
            // Returns null for any name that cannot be resolved or instantiated, so one bad entry
            // is logged and skipped without stopping the rest.
            IGSAnalyticsProvider provider = getImplementationForProvider(providerName);
            if (provider != null) {
                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "Analytics Provider Found: " + providerName);
                _providers.add(provider);
            }
            else if (Log.isLoggable(LOG_TAG, Log.DEBUG)){
                Log.d(LOG_TAG, "Analytics Provider Not Found: " + providerName);                
            }
        }
        // The same missing-resource rule applies: the app must define this bool, or getBoolean
        // throws.
        int trackSceneChangesResId = res.getIdentifier("GSAnalyticsTrackSceneChanges", "bool", pkg);
        _trackSceneChanges = res.getBoolean(trackSceneChangesResId);

        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "Tracking Scene Changes: " + Boolean.toString(_trackSceneChanges));
    }
    
    private boolean isKeyValid(String key) {
        return key != null && !key.equals("") && !key.equals("default");
    }

    @Override
    public void onCreate(Context context) {
        initialize(context);
        // This null-and-size guard repeats in every forwarding method; with an empty list each
        // call is a no-op.
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.onCreate(context);
            }
        }
    }

    @Override
    public void onStart(Context context) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.onStart(context);
            }
        }
   }

    @Override
    public void onResume(Context context) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.onResume(context);
            }
        }
    }

    @Override
    public void onPause(Context context) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.onPause(context);
            }
        }
    }
    
    @Override
    public void onStop(Context context) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.onStop(context);
            }
        }
    }
    
    @Override
    public void onDestroy(Context context) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.onDestroy(context);
            }
        }
    }

    /**
     * Tracking calls are forwarded unchanged. There is no try/catch, so an exception thrown by one
     * provider propagates to the caller and the providers after it in the list do not receive the
     * call.
     */
    @Override
    public void trackAdShown(String providerName, String adType, String placement) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.trackAdShown(providerName, adType, placement);
            }
        }
    }

    @Override
	public void trackAdLoadFailed(String providerName, String adType, String placement) {
    	if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.trackAdLoadFailed(providerName, adType, placement);
            }
        }		
	}

    @Override
	public void trackAdDisplayFailed(String providerName, String adType, String placement) {
    	if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.trackAdDisplayFailed(providerName, adType, placement);
            }
        }		
	}
    
	@Override
	public void trackAdClicked(String providerName, String adType, String placement) {
    	if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.trackAdClicked(providerName, adType, placement);
            }
        }		
	}

	@Override
    public void trackAdClosed(String providerName, String adType, String placement) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.trackAdClosed(providerName, adType, placement);
            }
        } 
    }

    @Override
    public void trackAdRewarded(String providerName, String placement) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.trackAdRewarded(providerName, placement);
            }
        } 
    }

    @Override
    public void trackPurchase(String itemType, String itemId, String currencyCode, int amount, String eventSource, String store, String receipt, String signature) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.trackPurchase(itemType, itemId, currencyCode, amount, eventSource, store, receipt, signature);
            }
        }        
    }
    
    @Override
    public void trackMintConsumable(String consumable, int amount, String itemType, String purchaseItemId) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.trackMintConsumable(consumable, amount, itemType, purchaseItemId);
            }
        }        
    }

    
    @Override
    public void trackSinkConsumable(String consumable, int amount, String itemType, String purchaseItemId) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.trackSinkConsumable(consumable, amount, itemType, purchaseItemId);
            }
        }        
    }

    @Override
    public void trackUpdateAchievement(String providerName, String achievement, int progress) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.trackUpdateAchievement(providerName, achievement, progress);
            }
        }        
    }

    @Override
    public void trackPostScore(String providerName, String leaderboard, int score) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.trackPostScore(providerName, leaderboard, score);
            }
        }        
    }
    
    @Override
    public void trackError(String description) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.trackError(description);
            }
        }        
    }

    public void trackEvent(String event) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.trackEvent(event, null);
            }
        }
    }

    @Override
    public void trackEvent(String event, String value) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.trackEvent(event, value);
            }
        }
    }
    
    @Override
    public void trackSceneChange(String prevScene, String nextScene) {
        // forward scene changes if the option is enabled; a blank scene name is passed as null
        if (_trackSceneChanges) {
            if (_providers != null && _providers.size() > 0) {
                for (IGSAnalyticsProvider provider : _providers) {
                    // Only a string equal to exactly one space is replaced. For example, (" ",
                    // "Menu") is forwarded as (null, "Menu"), while an empty string "" is passed
                    // through as it is.
                    provider.trackSceneChange(
                            (" ".equals(prevScene) ? null : prevScene),
                            (" ".equals(nextScene) ? null : nextScene));
                }
            }
        }
    }

    @Override
    public void updateConsentState(int consentState) {
        if (_providers != null && _providers.size() > 0) {
            for (IGSAnalyticsProvider provider : _providers) {
                provider.updateConsentState(consentState);
            }
        }
    }


    /**
     * Maps a resource name to a class in this package by appending "Provider". For example, "Foo"
     * resolves to com.welbelia.player.analytics.FooProvider. Null, empty and "GSAnalyticsManager"
     * are refused without a lookup.
     */
    private IGSAnalyticsProvider getImplementationForProvider(String name) {
        if (name == null || name.isEmpty() || "GSAnalyticsManager".equals(name)) {
            return null;
        }

        // The name is used verbatim and is case-sensitive: "Foo" becomes
        // com.welbelia.player.analytics.FooProvider, and "foo" would not find that class.
        String className = "com.welbelia.player.analytics." + name + "Provider";
        Class<?> implementationClass = null;

        try {
            // A missing class throws ClassNotFoundException, which is caught and logged;
            // implementationClass stays null and the else branch below reports the name.
            implementationClass = Class.forName(className);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Analytics Provider class not found: " + className, ex);
        }

        if (implementationClass != null) {
            try {
                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "Instantiating Analytics Provider class " + className);
                // The class needs a public no-argument constructor and must implement
                // IGSAnalyticsProvider. A NoSuchMethodException, constructor failure or
                // ClassCastException is caught below and turned into null.
                return (IGSAnalyticsProvider) implementationClass.getConstructor().newInstance();
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Unable to create Analytics Provider: " + name, ex);
                return null;
            }
        } else {
            Log.e(LOG_TAG, "Unknown Analytics Provider requested: " + name);
        }

        return null;
    }
}
