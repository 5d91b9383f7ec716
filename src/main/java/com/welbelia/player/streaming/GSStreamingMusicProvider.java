package com.welbelia.player.streaming;

/**
 * A streaming music service the engine plays stations on.
 */
public interface GSStreamingMusicProvider {
    /**
     * An unknown stationId resumes the active station rather than changing it.
     */
    void play(String stationId);
    void pause();
}
