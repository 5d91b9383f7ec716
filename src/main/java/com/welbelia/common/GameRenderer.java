package com.welbelia.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Queues work and named events for the game engine on the renderer's thread. The native engine is
 * not part of this project: each named event is handed to the log (tag GSEngine) instead.
 */
public class GameRenderer {

    private static final String LOG_TAG = "GSEngine";
    /**
     * Bound to the main looper, so posted work runs later on the main thread, in the order it was
     * posted.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());

    public void threadSafeRaiseEvent(Runnable runnable) {
        _handler.post(runnable);
    }

    /**
     * The arguments are captured now; the log line is written only when the main looper runs the
     * post.
     */
    public void threadSafeRaiseEvent(final String event, final String value, final int count) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(LOG_TAG, "event " + event + " value=" + value + " count=" + count);
            }
        });
    }
}
