/*
 * Tracks the grid browser's binding to the playback service. On connect it refreshes the
 * now-playing view and records which optional service features exist. On disconnect it finishes
 * the browser.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MediaPlaybackServiceStub;
import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * This connection handles setting up and tearing down of the connection
 * to the playback service.
 */
final class PlaybackServiceConnection implements ServiceConnection {
	final AlbumGridBrowserActivity activity;

	PlaybackServiceConnection(final AlbumGridBrowserActivity parent) {
		activity = parent;
	}

	@Override
	public final void onServiceConnected(final ComponentName classname, final IBinder obj) {
		MusicUtils.updateNowPlaying(activity, activity.nowPlayingView);
		try {
			IMediaPlaybackService service = MediaPlaybackServiceStub.asInterface(obj);
			// The primary option follows whether the service has an equalizer, and the secondary
			// option follows whether it has an effects panel.
			activity.primaryOptionEnabled = service.hasEqualizer();
			activity.secondaryOptionEnabled = service.hasEffectsPanel();
		} catch (RemoteException ex) {
			activity.primaryOptionEnabled = false;
			activity.secondaryOptionEnabled = false;
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName classname) {
		activity.finish();
	}
}
