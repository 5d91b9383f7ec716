package com.welbelia.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the activity that hosts the game; the running one is reachable as Instance.
 */
public abstract class GSPlayerActivity extends Activity {

    /**
     * Set by each onCreate, so the latest activity created wins; nothing here clears it.
     */
    public static GSPlayerActivity Instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate and before a subclass builds its parts, so those parts
        // can already reach Instance.
        Instance = this;
    }

    public abstract GameRenderer getRenderer();

    public abstract IGSAnalyticsProvider getAnalyticsManager();
}
