/*
 * When the playback service binds, registers the starter's receiver for async-open-complete and
 * playback-complete. It then stops current playback and opens the stream named by the starter's
 * intent data, and the receiver reacts to the outcome.
 */
package com.lorvirel.playerprolegacy;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

final class StreamServiceConnection implements ServiceConnection {
	final StreamStarter starter;
	StreamServiceConnection(StreamStarter starter) {
		this.starter = starter;
	}
	@Override
    public final void onServiceConnected(ComponentName className, IBinder obj) {
        try {
        	IntentFilter f = new IntentFilter();
        	f.addAction("com.lorvirel.playerprolegacy.asyncopencomplete");
        	f.addAction("com.lorvirel.playerprolegacy.playbackcomplete");
            // The receiver is registered before openFile, so a completion broadcast cannot arrive
            // before anything is listening.
            starter.registerReceiver(starter.receiver, new IntentFilter(f));

            MusicUtils.service.stop(); // Stop any previous playback
            // A RemoteException from either call is swallowed, with no message or finish.
            MusicUtils.service.openFile(starter.getIntent().getData().toString()); // Begin async loading for buffering
        } catch (RemoteException ex) {
        }
    }
    /**
     * Disconnection is ignored.
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
    }
}
