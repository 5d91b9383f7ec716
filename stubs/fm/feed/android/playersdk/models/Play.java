// Stand-in for the Feed.fm player SDK, which is not served here (see README): called members only.
package fm.feed.android.playersdk.models;

/** One song played on a station. */
public class Play {
    private final Station station;

    public Play(Station station) { this.station = station; }

    @Override
    public String toString() { return "play on station " + station.getId(); }
}
