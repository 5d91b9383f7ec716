package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import fm.feed.android.playersdk.FeedPlayerService;
import fm.feed.android.playersdk.models.Station;
import samples.BasicActivity;

/** Starts the Feed.fm sample as Android would, with the Android log on stdout: mvn test -Dtest=SampleStart */
@RunWith(RobolectricTestRunner.class)
public class SampleStart {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        // Set before the activity is built, so the stations are there when its setup runs.
        FeedPlayerService.setStations(Arrays.asList(new Station("station-1"), new Station("station-2")));
        // Runs the whole lifecycle through destroy, so the shutdown paths run and log as well.
        Robolectric.buildActivity(BasicActivity.class).setup().pause().stop().destroy();
    }
}
