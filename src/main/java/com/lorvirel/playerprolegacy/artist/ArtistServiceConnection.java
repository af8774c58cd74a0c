package com.lorvirel.playerprolegacy.artist;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MediaPlaybackServiceStub;
import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * Reads the art settings from the playback service once it binds.
 */
final class ArtistServiceConnection implements ServiceConnection {

    final ArtistAlbumBrowserActivity activity;

    ArtistServiceConnection(ArtistAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        MusicUtils.updateNowPlaying(activity, activity.serviceListener);
        try {
            IMediaPlaybackService iMediaPlaybackService = MediaPlaybackServiceStub.asInterface(ibinder);
            activity.artistArtEnabled = iMediaPlaybackService.hasEqualizer();
            activity.albumArtEnabled = iMediaPlaybackService.hasEffectsPanel();
        } catch (RemoteException remoteexception) {
            activity.artistArtEnabled = false;
            activity.albumArtEnabled = false;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.finish();
    }

}
