/*
 * Checks FeedFmProvider through the activity: the crossfade set on the service player, playing a
 * station chosen by id, pausing, and staying idle when every configured string is blank.
 */
package com.welbelia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.streaming.GSStreamingMusicProvider;
import com.welbelia.player.streaming.feedfm.FeedFmProvider;

import org.junit.Test;

import java.util.Arrays;

import fm.feed.android.playersdk.FeedAudioPlayer;
import fm.feed.android.playersdk.FeedPlayerService;
import fm.feed.android.playersdk.State;
import fm.feed.android.playersdk.models.Station;

public class FeedFmTest extends AppTestCase {

    @Test
    public void playsTheChosenStationAndPauses() {
        Station rock = new Station("rock");
        Station jazz = new Station("jazz");
        FeedPlayerService.setStations(Arrays.asList(rock, jazz));
        FeedAudioPlayer player = servicePlayer();
        // The player handed out by the service already has a 2-second crossfade after launch.
        assertEquals(2.0f, player.getSecondsOfCrossfade(), 0f);

        GSStreamingMusicProvider music = activity.getStreamingMusicProvider();
        music.play("jazz");
        assertEquals(jazz, player.getActiveStation());
        assertEquals(State.PLAYING, player.getState());
        music.pause();
        assertEquals(State.PAUSED, player.getState());

        // An id with no matching station leaves jazz active, yet playback resumes, so the state
        // goes from PAUSED back to PLAYING.
        music.play("none");
        assertEquals(jazz, player.getActiveStation());
        assertEquals(State.PLAYING, player.getState());
    }

    @Test
    public void blankCredentialsLeaveTheProviderIdle() throws Exception {
        Resources resources = activity.getResources();
        // Instance is swapped for an activity whose getString returns an empty string for every
        // id, and the provider is built after the swap. _feedPlayer stays null, and the final play
        // call must not throw.
        GSPlayerActivity.Instance = new GSGameWrapperActivity() {
            @Override public String getPackageName() { return activity.getPackageName(); }
            @Override public Resources getResources() {
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override public String getString(int id) { return ""; }
                };
            }
        };
        FeedFmProvider provider = new FeedFmProvider(activity);
        idle();
        assertNull(field(provider, "_feedPlayer"));
        provider.play("jazz");
    }
}
