// Stand-in for the Feed.fm player SDK, which is not served here (see README): called members only.
package fm.feed.android.playersdk;

import android.content.Context;

import fm.feed.android.playersdk.models.Play;
import fm.feed.android.playersdk.models.Station;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FeedAudioPlayer {
    public static class Builder {
        /**
         * The token and secret are ignored here, whereas the real builder uses them to
         * authenticate with Feed.fm.
         */
        public Builder(Context context, String token, String secret) {}

        public FeedAudioPlayer build() { return new FeedAudioPlayer(); }
    }

    private Station activeStation;
    private State state = State.READY_TO_PLAY;
    private float secondsOfCrossfade;
    private final List<PlayListener> playListeners = new ArrayList<>();
    private final List<StateListener> stateListeners = new ArrayList<>();
    private final List<MusicQueuedListener> musicQueuedListeners = new ArrayList<>();
    private final List<OutOfMusicListener> outOfMusicListeners = new ArrayList<>();

    public void addPlayListener(PlayListener listener) { playListeners.add(listener); }

    public void removePlayListener(PlayListener listener) { playListeners.remove(listener); }

    public void addStateListener(StateListener listener) { stateListeners.add(listener); }

    public void removeStateListener(StateListener listener) { stateListeners.remove(listener); }

    public void addMusicQueuedListener(MusicQueuedListener listener) { musicQueuedListeners.add(listener); }

    public void removeMusicQueuedListener(MusicQueuedListener listener) { musicQueuedListeners.remove(listener); }

    public void addOutOfMusicListener(OutOfMusicListener listener) { outOfMusicListeners.add(listener); }

    public void removeOutOfMusicListener(OutOfMusicListener listener) { outOfMusicListeners.remove(listener); }

    public LinkedList<Station> getStationList() { return FeedPlayerService.stations; }

    public Station getActiveStation() { return activeStation; }

    public State getState() { return state; }

    public float getSecondsOfCrossfade() { return secondsOfCrossfade; }

    /**
     * The value is only stored; this stub plays no audio, so no crossfade is ever applied.
     */
    public void setSecondsOfCrossfade(float seconds) { secondsOfCrossfade = seconds; }

    /** Makes the station active; it starts playing at once unless withoutPlaying is true. */
    public void setActiveStation(Station station, boolean withoutPlaying) {
        activeStation = station;
        if (!withoutPlaying) play();
    }

    /** Queues the station's first song ahead of playback, then tells the listener. */
    public void prepareToPlay(Station station, MusicQueuedListener listener) {
        // The station is ignored and no song is fetched, unlike the real SDK, which downloads
        // music before reporting it queued; here the listeners are told at once.
        if (listener != null) listener.onMusicQueued();
        for (MusicQueuedListener queued : musicQueuedListeners) {
            if (queued != listener) queued.onMusicQueued();
        }
    }

    public void play(Station station) { setActiveStation(station, false); }

    /** Plays the active station, or the first one if none is active. */
    public void play() {
        if (activeStation == null) activeStation = FeedPlayerService.stations.peekFirst();
        if (activeStation == null) {
            for (OutOfMusicListener listener : outOfMusicListeners) listener.onOutOfMusic();
            return;
        }
        setState(State.PLAYING);
        Play play = new Play(activeStation);
        for (PlayListener listener : playListeners) listener.onPlayStarted(play);
    }

    public void pause() {
        if (state == State.PLAYING) setState(State.PAUSED);
    }

    private void setState(State newState) {
        state = newState;
        for (StateListener listener : stateListeners) listener.onStateChanged(newState);
    }
}
