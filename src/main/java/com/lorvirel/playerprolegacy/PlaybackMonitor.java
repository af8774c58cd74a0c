/*
 * Schedules itself on the main thread's handler and reposts after each run, so each pass
 * broadcasts the play state and the current position about once a second. start begins the loop
 * and stop ends it.
 */
package com.lorvirel.playerprolegacy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Bluetooth track info: while playing, sends the playback position each second under the music
 * broadcast that Bluetooth (AVRCP) stacks read.
 */
final class PlaybackMonitor implements Runnable {
    private static final long INTERVAL = 1000L;

    private final Context context;
    private final PositionSource position;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards start so that a second call doesn't post a second copy of the loop, which would
     * double the broadcast rate.
     */
    private boolean running;

    PlaybackMonitor(Context context, PositionSource position) {
        this.context = context;
        this.position = position;
    }

    void start() {
        if (!running) {
            running = true;
            handler.post(this);
        }
    }

    void stop() {
        running = false;
        // run posts itself again without checking running, so removing the pending callbacks is
        // what actually ends the loop.
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        Intent i = new Intent("com.android.music.playstatechanged");
        i.putExtra("playing", MediaPlaybackService.isPlaying());
        i.putExtra("position", position.getPosition());
        context.sendBroadcast(i);
        handler.postDelayed(this, INTERVAL);
    }
}
