/*
 * Checks three behaviors of GSAnalyticsManager: it sends each call to every provider in its list,
 * it has a switch that stops scene changes, and it looks up provider classes by name. Recording
 * proxies come from AppTestCase, and the private members are set or called by reflection.
 */
package com.welbelia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welbelia.player.analytics.GSAnalyticsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class AnalyticsTest extends AppTestCase {

    @Test
    public void everyCallReachesEachProvider() {
        GSAnalyticsManager manager = (GSAnalyticsManager) activity.getAnalyticsManager();
        // The launched manager has no providers of its own, so only the two recorders added next
        // receive calls. Both get the same three calls in the same order, including the pause the
        // controller triggers.
        assertEquals(0, manager._providers.size());
        List<String> first = recordAnalytics();
        List<String> second = recordAnalytics();
        manager.trackEvent("level", "3");
        manager.trackPurchase("coins", "gold", "USD", 99, "IAP", "google_play", "receipt", "signature");
        controller.pause();
        List<String> expected = Arrays.asList("trackEvent[level, 3]",
                "trackPurchase[coins, gold, USD, 99, IAP, google_play, receipt, signature]", "onPause[" + activity + "]");
        assertEquals(expected, first);
        assertEquals(expected, second);
    }

    @Test
    public void sceneChangesAreForwardedOnlyWhileTracked() throws Exception {
        List<String> calls = recordAnalytics();
        GSAnalyticsManager manager = (GSAnalyticsManager) activity.getAnalyticsManager();
        // A previous scene of a single space reaches providers as null. After _trackSceneChanges
        // is set false, the second change is not forwarded at all.
        manager.trackSceneChange(" ", "menu");
        Field track = GSAnalyticsManager.class.getDeclaredField("_trackSceneChanges");
        track.setAccessible(true);
        track.setBoolean(manager, false);
        manager.trackSceneChange("menu", "game");
        assertEquals(Arrays.asList("trackSceneChange[null, menu]"), calls);
    }

    @Test
    public void providerWithoutAClassIsSkipped() throws Exception {
        // An unknown provider name gives null and logs "Unknown Analytics Provider requested:
        // Missing" under GSAnalytics, with no exception thrown.
        Method find = GSAnalyticsManager.class.getDeclaredMethod("getImplementationForProvider", String.class);
        find.setAccessible(true);
        assertNull(find.invoke(activity.getAnalyticsManager(), "Missing"));
        assertTrue(ShadowLog.getLogsForTag("GSAnalytics").stream()
                .anyMatch(item -> item.msg.equals("Unknown Analytics Provider requested: Missing")));
    }
}
