/*
 * Once the playback service connects, switches it to shuffle mode 2 if the launching intent's
 * autoshuffle extra reads true in any letter case, then sets up the browser with the activity's
 * container and state. A RemoteException from the shuffle call is swallowed so setup still runs,
 * and disconnection does nothing.
 */
package com.lorvirel.playerprolegacy;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

final class AutoShuffleConnection implements ServiceConnection
{
    final MusicBrowserActivity activity;

    AutoShuffleConnection(MusicBrowserActivity musicbrowseractivity)
    {
        activity = musicbrowseractivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname,
            IBinder ibinder)
    {
        IMediaPlaybackService imediaplaybackservice =
                MediaPlaybackServiceStub.asInterface(ibinder);
        // Calling equalsIgnoreCase on the literal means a missing extra, read as null, just yields
        // false.
        boolean autoshuffle =
                "true"
                .equalsIgnoreCase(
                        activity
                                .getIntent().getStringExtra("autoshuffle"));
        if (imediaplaybackservice != null && autoshuffle)
        {
            try
            {
                imediaplaybackservice.setShuffleMode(2);
            } catch (RemoteException remoteexception) { }
        }
        MusicUtils.setupBrowser(activity, activity.browserContainer, true, activity.browserState);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
    }
}
