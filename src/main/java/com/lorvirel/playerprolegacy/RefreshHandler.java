/*
 * Runs on the main looper, so every case may touch the activity's views. Case 1 hands the result
 * of refreshProgress to scheduleRefresh. Case 5 ends by sending itself message 3.
 */
package com.lorvirel.playerprolegacy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkLoadResult;
import com.lorvirel.playerprolegacy.artwork.ArtworkSource;

/**
 * Timed work of the now-playing screen: 1 refreshes the progress and schedules the next refresh;
 * 2 (the service could not be bound) closes the screen; 3 tells the widgets that the album art
 * changed; 5 (obj a Bundle with albumid and file) clears the album art; 521452 (obj the
 * ArtworkLoadResult of the art worker) shows the art.
 */
final class RefreshHandler extends Handler {
    final MediaPlaybackActivity activity;

    RefreshHandler(MediaPlaybackActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.scheduleRefresh(activity.refreshProgress());
                break;
            case 2:
                activity.finish();
                break;
            case 3:
                activity.sendBroadcast(new Intent("com.lorvirel.playerprolegacy.albumartchanged"));
                break;
            case 5: {
                // Message 5 needs a Bundle as obj; any other obj throws in this cast.
                Bundle params = (Bundle) msg.obj;
                long albumId = params.getLong("albumid");
                String file = params.getString("file");
                // The cached image for this album and file is removed before the worker is asked
                // again, so the cache no longer holds the cleared art.
                ArtworkCache.removeCachedImageByPath(activity, albumId, file);
                // The new request carries the activity's showAlbumArdDefault choice; its result
                // comes back here as message 521452.
                activity.albumArtWorker.enqueue(new ArtworkSource(albumId, file, activity.showAlbumArtDefault));
                activity.showArtClearedToast();
                // The widgets are told 500 ms later, through case 3, rather than at once.
                sendEmptyMessageDelayed(3, 500L);
                break;
            }
            case 521452:
                activity.showAlbumArt((ArtworkLoadResult) msg.obj);
                break;
            default:
                break;
        }
    }
}
