// Stand-in for the Feed.fm player SDK, which is not served here (see README): called members only.
package fm.feed.android.playersdk;

import fm.feed.android.playersdk.models.Play;

public interface PlayListener {
    void onSkipStatusChanged(boolean status);
    void onProgressUpdate(Play play, float elapsedTime, float duration);
    void onPlayStarted(Play play);
}
