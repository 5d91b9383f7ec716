// Stand-in for the Feed.fm player SDK, which is not served here (see README): called members only.
package fm.feed.android.playersdk.models;

public class Station {
    private final String id;

    public Station(String id) { this.id = id; }

    public String getId() { return id; }
}
