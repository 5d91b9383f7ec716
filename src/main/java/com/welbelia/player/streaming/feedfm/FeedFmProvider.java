/*
 * Plays music through the Feed.fm player SDK. The constructor reads a token and a secret from
 * string resources. If both are non-empty, it starts the SDK service and asks for a player
 * asynchronously; the player arrives later in a callback and is stored. play and pause do nothing
 * until that callback has run, so earlier calls are silently dropped.
 */
package com.welbelia.player.streaming.feedfm;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.streaming.GSStreamingMusicProvider;

import fm.feed.android.playersdk.AvailabilityListener;
import fm.feed.android.playersdk.FeedAudioPlayer;
import fm.feed.android.playersdk.FeedPlayerService;
import fm.feed.android.playersdk.models.Station;

import java.util.List;
import java.util.Optional;

public class FeedFmProvider implements GSStreamingMusicProvider {

    private static final String LOG_TAG = "FeedFmProvider";

    private FeedAudioPlayer _feedPlayer = null;
    private String _token = null;
    private String _secret = null;

    public FeedFmProvider(Context context) {

        // Resources come from the static GSPlayerActivity.Instance rather than from the context
        // argument, so that instance must already be set when this constructor runs.
        Resources res = GSPlayerActivity.Instance.getResources();
        String pkg = GSPlayerActivity.Instance.getPackageName();
        int id = 0;

        id = res.getIdentifier("GSFeedFmToken", "string", pkg);
        // A missing resource makes getIdentifier return 0, and getString then throws
        // Resources.NotFoundException.
        _token = res.getString(id);

        id = res.getIdentifier("GSFeedFmSecret", "string", pkg);
        _secret = res.getString(id);

        // With an empty or null credential the SDK is never started and _feedPlayer stays null,
        // which leaves play and pause inert.
        if (_token == null || _token.isEmpty() || _secret == null || _secret.isEmpty()) {
            return;
        }

        FeedPlayerService.initialize(context, _token, _secret);

        FeedPlayerService.getInstance(new AvailabilityListener() {
            @Override
            public void onPlayerAvailable(final FeedAudioPlayer player) {
                // retrieve the feedPlayer object associated with the service
                _feedPlayer = player;
                _feedPlayer.setSecondsOfCrossfade(2.0f);

                _feedPlayer.getActiveStation();

            }

            @Override
            public void onPlayerUnavailable(Exception e) {
                // The player stays null on this path, so the provider stays inert after the
                // failure is logged.
                Log.e(LOG_TAG, e.toString());
            }
        });
    }



    @Override
    public void play(String stationId) {
        if (_feedPlayer != null) {
            List<Station> allStations = _feedPlayer.getStationList();
            Log.d(LOG_TAG, "Stations found " + String.valueOf(allStations.size()));
            // The match uses exact id equality; a null stationId matches nothing. When no station
            // matches, play below resumes whichever station is already active.
            Optional<Station> selectedStation = allStations.stream().filter(s -> s.getId().equals(stationId)).findAny();
            if (selectedStation.isPresent()) {
                Log.d(LOG_TAG, "Station found");
                _feedPlayer.setActiveStation(selectedStation.get(), true);
            }
            _feedPlayer.play();
        }
    }

    @Override
    public void pause() {
        if (_feedPlayer != null) {
            _feedPlayer.pause();
        }
    }
}
