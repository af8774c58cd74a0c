/*
 * Opens the now-playing queue editor when the bound service reports a current track, and shows an
 * empty-playlist toast otherwise.
 */
package com.lorvirel.playerprolegacy;

import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

final class NowPlayingClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    NowPlayingClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        boolean empty = true;

        // With no bound service, the click does nothing at all.
        if (activity.playbackService != null) {
            try {
                // A negative audio id counts as no track. A RemoteException also leaves empty
                // true, so the toast shows.
                if (activity.playbackService.getAudioId() >= 0L) {
                    empty = false;
                }
            } catch (RemoteException e) {
            }
            if (!empty) {
                Intent intent = new Intent("android.intent.action.EDIT");
                // The EDIT intent carries the fixed track MIME type, playlist id 0 and the name
                // nowplaying, plus the activity's fullscreen flag.
                activity.startActivity(intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/track").
                        putExtra("playlist", 0L).putExtra("playlistname", "nowplaying").putExtra("fullscreen", activity.fullscreen));
            } else {
                Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.emptyplaylist), 0);
                toast.show();
            }
        }
    }
}
