package start;

import com.welbelia.player.GSGameWrapperActivity;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android would, with the Android log on stdout: mvn test -Dtest=AppStart */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // Prints every Android log line to the console while the test runs.
        ShadowLog.stream = System.out;
        // as "setprop log.tag.<TAG> DEBUG" does on a device
        for (String tag : new String[] {"GSAnalytics", "GSAds", "GSAds_Fullscreen", "GSIAP", "FeedFmProvider"}) {
            // In Robolectric, this makes Log.isLoggable(tag, Log.DEBUG) answer true for the tag.
            ShadowLog.setLoggable(tag, Log.DEBUG);
        }
        // Runs the whole lifecycle through destroy, so the shutdown paths run and log as well.
        Robolectric.buildActivity(GSGameWrapperActivity.class).setup().pause().stop().destroy();
    }
}
