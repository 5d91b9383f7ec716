// Stand-in for the Feed.fm player SDK, which is not served here (see README): called members only.
// There is no Feed.fm server here: the stations it would offer are the ones a run or test gives.
package fm.feed.android.playersdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import fm.feed.android.playersdk.models.Station;

import java.util.LinkedList;
import java.util.List;

public class FeedPlayerService {
    static final LinkedList<Station> stations = new LinkedList<>();
    private static FeedAudioPlayer player;

    /** The stations that the service offers. */
    public static void setStations(List<Station> offered) {
        stations.clear();
        stations.addAll(offered);
    }

    public static void initialize(Context context, String token, String secret) {
        initialize(new FeedAudioPlayer.Builder(context, token, secret));
    }

    public static void initialize(FeedAudioPlayer.Builder builder) { player = builder.build(); }

    /** Hands the player to the listener on the main thread, once the service has one. */
    public static void getInstance(final AvailabilityListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (player != null) {
                Log.i("FeedPlayerService", "player available");
                listener.onPlayerAvailable(player);
            }
            else listener.onPlayerUnavailable(new IllegalStateException("FeedPlayerService is not initialized"));
        });
    }
}
