package com.lorvirel.playerprolegacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.widget.Toast;

final class StreamStarterReceiver extends BroadcastReceiver {
	final StreamStarter starter;
	StreamStarterReceiver(StreamStarter starter) {
		this.starter = starter;
	}
	@Override
    public final void onReceive(Context context, Intent intent) {
		if (isInitialStickyBroadcast()) {
			// Skip sticky broadcasts delivered on registration.
			return;
		}
		String action = intent.getAction();
        // playbackcomplete here means the async open failed, and any other registered action means
        // the stream is ready. action must be non-null.
        if (action.equals("com.lorvirel.playerprolegacy.playbackcomplete")) {
            // The async open failed, so show a failure message
        	String msg = starter.getString(R.string.fail_to_start_stream);
        	Toast.makeText(starter, msg, Toast.LENGTH_SHORT).show();
            starter.finish();
        } else {
            // The stream is open now so start playback
            try {
				MusicUtils.service.play();
                Intent intent2 = new Intent("com.lorvirel.playerprolegacy.PLAYBACK_VIEWER");
                starter.startActivity(intent2);
            } catch (RemoteException ex) {
			}
			// finish runs even when play() throws, so the activity never stays open after a
			// broadcast.
			starter.finish();
        }
    }
}
