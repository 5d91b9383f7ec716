/*
 * Runs the BasicActivity sample under Robolectric with two stations set beforehand. It checks that
 * the sample plays the first station. It then pauses the player and compares the messages logged
 * under the BasicActivity tag with the expected callback order.
 */
package samples;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fm.feed.android.playersdk.FeedPlayerService;
import fm.feed.android.playersdk.State;
import fm.feed.android.playersdk.models.Station;

@RunWith(RobolectricTestRunner.class)
public class BasicActivityTest {

    @Test
    public void samplePlaysTheFirstStationAndLogsThePlayersCallbacks() {
        Station first = new Station("first");
        FeedPlayerService.setStations(Arrays.asList(first, new Station("last")));
        BasicActivity sample = Robolectric.buildActivity(BasicActivity.class).setup().get();
        // Runs the tasks queued on the main looper, so work posted during setup has finished
        // before the asserts read the player.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, sample.getFeedPlayer().getActiveStation());
        assertEquals(State.PLAYING, sample.getFeedPlayer().getState());

        sample.getFeedPlayer().pause();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BasicActivity")) logged.add(item.msg);
        // The log is read after pause, so the PAUSED change must be its last entry, after the
        // queue, state and play messages in exactly this order.
        assertEquals(Arrays.asList("onMusicQueued", "onStateChanged: PLAYING", "onPlayStarted: play on station first",
                "onStateChanged: PAUSED"), logged);
    }
}
