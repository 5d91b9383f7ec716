/*
 * Base for the Robolectric tests. Before each test it builds a fresh GSGameWrapperActivity, takes
 * it through setup, and idles the main looper so that work posted during launch has run. Helpers
 * add recording analytics providers, read private fields, fetch the Feed.fm player, and turn the
 * renderer's log lines into short event strings.
 */
package com.welbelia.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welbelia.common.IGSAnalyticsProvider;
import com.welbelia.player.analytics.GSAnalyticsManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fm.feed.android.playersdk.AvailabilityListener;
import fm.feed.android.playersdk.FeedAudioPlayer;
import fm.feed.android.playersdk.FeedPlayerService;

/** Launches the app as Android does and lets its queued work run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ActivityController<GSGameWrapperActivity> controller;
    protected GSGameWrapperActivity activity;

    @Before
    public void launch() {
        // ActivityController.setup runs create, start, postCreate, resume and visible, so every
        // test begins with a resumed activity.
        controller = Robolectric.buildActivity(GSGameWrapperActivity.class).setup();
        activity = controller.get();
        // Runs whatever launch posted to the main looper, so it does not run inside the test body.
        idle();
    }

    /** Adds an analytics provider, as a listed one would be, that records each call it gets. */
    protected List<String> recordAnalytics() {
        // The proxy answers every IGSAnalyticsProvider method by adding "name[args]" to the
        // returned list and returning null, which fits because every method is void. For example,
        // trackEvent("level", "3") adds "trackEvent[level, 3]".
        List<String> calls = new ArrayList<>();
        ((GSAnalyticsManager) activity.getAnalyticsManager())._providers.add((IGSAnalyticsProvider) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IGSAnalyticsProvider.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                }));
        return calls;
    }

    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The player that the Feed.fm service hands out. */
    protected static FeedAudioPlayer servicePlayer() {
        // The one-element array lets the anonymous listener store the player. idle lets the
        // callback run, and null is returned if the service reports unavailable or never calls
        // back.
        FeedAudioPlayer[] player = new FeedAudioPlayer[1];
        FeedPlayerService.getInstance(new AvailabilityListener() {
            @Override public void onPlayerAvailable(FeedAudioPlayer available) { player[0] = available; }
            @Override public void onPlayerUnavailable(Exception e) { }
        });
        idle();
        return player[0];
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The named events the renderer handed to the engine, as "name value count". */
    protected static List<String> engineEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GSEngine")) {
            // Strips the markers, so "event AdFinished value=null count=0" becomes "AdFinished
            // null 0".
            events.add(item.msg.replace("event ", "").replace("value=", "").replace("count=", ""));
        }
        return events;
    }
}
