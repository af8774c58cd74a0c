/*
 * Reacts to binding with the playback service. On connect it refreshes the now-playing display and
 * asks the service whether an equalizer and an effects panel are available, storing both flags on
 * the activity; losing the connection finishes the activity.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MediaPlaybackServiceStub;
import com.lorvirel.playerprolegacy.MusicUtils;

final class ArtistBrowserServiceConnection implements ServiceConnection {
    final ArtistBrowserActivity activity;
    
    ArtistBrowserServiceConnection(ArtistBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder obj) {
        MusicUtils.updateNowPlaying(activity, activity.playbackBinding);

        // Ask the service which audio effects are available
        try {
            IMediaPlaybackService service = MediaPlaybackServiceStub.asInterface(obj);
            activity.hasEqualizer = service.hasEqualizer();
            activity.hasEffectsPanel = service.hasEffectsPanel();
        } catch (RemoteException e) {
            activity.hasEqualizer = false;
            activity.hasEffectsPanel = false;
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        activity.finish();
    }
}
