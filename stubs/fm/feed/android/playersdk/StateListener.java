// Stand-in for the Feed.fm player SDK, which is not served here (see README): called members only.
package fm.feed.android.playersdk;

public interface StateListener {
    void onStateChanged(State state);
}
