/*
 * Starts the audio player service, waits asynchronously for a player, then registers this activity
 * for play, state, queue and out-of-music events and starts playback. The player reference stays
 * null until the availability callback fires, and onDestroy detaches the same four listeners only
 * if one arrived. Each event callback only writes a debug log line.
 */
package samples

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

import fm.feed.android.playersdk.AvailabilityListener
import fm.feed.android.playersdk.FeedAudioPlayer
import fm.feed.android.playersdk.FeedPlayerService
import fm.feed.android.playersdk.MusicQueuedListener
import fm.feed.android.playersdk.OutOfMusicListener
import fm.feed.android.playersdk.PlayListener
import fm.feed.android.playersdk.State
import fm.feed.android.playersdk.StateListener
import fm.feed.android.playersdk.models.Play

class BasicActivity : Activity(), PlayListener, MusicQueuedListener,
    StateListener, OutOfMusicListener {

    /**
     * Set only inside onPlayerAvailable; stays null if the player never becomes available.
     */
    var feedPlayer: FeedAudioPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context: Context = applicationContext
        val playerBuilder = FeedAudioPlayer.Builder(context,"demo","demo")
        // The service is initialized with the builder before getInstance is asked for a player.
        FeedPlayerService.initialize(playerBuilder)
        // The listener is invoked later, so this@BasicActivity is needed inside it because plain
        // this would be the anonymous listener.
        FeedPlayerService.getInstance(object : AvailabilityListener {
            override fun onPlayerAvailable(player: FeedAudioPlayer) {
                feedPlayer = player
                player.addPlayListener(this@BasicActivity)
                player.addStateListener(this@BasicActivity)
                player.addMusicQueuedListener(this@BasicActivity)
                player.addOutOfMusicListener(this@BasicActivity)
                //Prepare the last station ahead of playback
                player.prepareToPlay(player.stationList.last,this@BasicActivity)
                //Start playing the first station available
                player.play(player.stationList.first)
            }



            // Failure is ignored: feedPlayer stays null and nothing is retried.
            override fun onPlayerUnavailable(e: Exception) {
            }
        })

    }

    override fun onDestroy() {
        // The safe call skips removal when no player was delivered; run makes the player the
        // receiver of each remove call.
        feedPlayer?.run {
            removePlayListener(this@BasicActivity)
            removeStateListener(this@BasicActivity)
            removeMusicQueuedListener(this@BasicActivity)
            removeOutOfMusicListener(this@BasicActivity)
        }
        super.onDestroy()
    }

    override fun onSkipStatusChanged(status: Boolean) {
        Log.d("BasicActivity", "onSkipStatusChanged: $status")
    }

    override fun onProgressUpdate(play: Play, elapsedTime: Float, duration: Float) {
        Log.d("BasicActivity", "onProgressUpdate: $elapsedTime of $duration")
    }

    override fun onPlayStarted(play: Play?) {
        Log.d("BasicActivity", "onPlayStarted: $play")
    }

    override fun onMusicQueued() {
        Log.d("BasicActivity", "onMusicQueued")
    }

    override fun onStateChanged(state: State) {
        Log.d("BasicActivity", "onStateChanged: $state")
    }

    override fun onOutOfMusic() {
        Log.d("BasicActivity", "onOutOfMusic")
    }


}
