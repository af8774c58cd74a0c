/*
 * Acts once the playback service binds. For a view intent it resolves a playlist id and name from
 * the extras, plays the special list, a smart playlist or a stored playlist, and then finishes the
 * browser. For any other action it refreshes the now-playing view and copies the service's shuffle
 * and repeat flags into the browser.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MediaPlaybackServiceStub;
import com.lorvirel.playerprolegacy.MusicUtils;

final class PlaylistServiceConnection implements ServiceConnection {

    final PlaylistBrowserActivity browser;
    final String action;
    final Intent intent;

    PlaylistServiceConnection(PlaylistBrowserActivity activity, String act, Intent inte) {
        this.browser = activity;
        this.action = act;
        this.intent = inte;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder obj) {

        if (Intent.ACTION_VIEW.equals(action)) {
            // The id may come as a long or as a string; 0 counts as absent and triggers the string
            // parse, which leaves 0 when the extra is missing or not a number.
            long playlistId = intent.getLongExtra("playlist", 0);
            if (playlistId == 0) {
                try {
                    playlistId = Long.valueOf(intent.getStringExtra("playlist"));
                } catch (Exception e) {
                }
            }
            final String playlistName = intent.getStringExtra("playlistname");
            // -6 plays the list from getSpecialPlaylistSongs starting at its first track; a null
            // list plays nothing, but the browser still finishes.
            if (playlistId == -6) {
                long[] list = MusicUtils.getSpecialPlaylistSongs(browser);
                if (list != null) {
                    MusicUtils.playAll(browser, list, 0);
                }
            } else {
                // Other negative ids are smart playlists: found by name, else by the first rule
                // with that id, then queried with the browser's source and sort order.
                if (playlistId < 0) {
                    // Smart playlist.
                    SmartPlaylist playlist = browser.smartPlaylistStore.getRuleOrDefault(
                            playlistName, (int) playlistId);
                    if (null != playlist) {
                        Cursor cursor = playlist.query(browser, browser.contentSource, browser.sortOrder, null);
                        MusicUtils.playCursor(browser, cursor);
                        if (null != cursor) {
                            cursor.close();
                        }
                    }
                } else {
                    // Ids of zero and above are played as stored playlists.
                    MusicUtils.playPlaylist(browser, playlistId);
                }
            }
            browser.finish();
        } else {
            // The now-playing view is left alone while a shortcut is being created.
            if (!browser.creatingShortcut) {
                MusicUtils.updateNowPlaying(browser, browser.nowPlayingView);
            }
            // We also need to know the current state of the repeat and shuffle modes
            try {
                IMediaPlaybackService service = MediaPlaybackServiceStub.asInterface(obj);
                browser.shuffleOn = service.isShuffling();
                browser.repeatOn = service.isRepeating();
            } catch (RemoteException ex) {
                browser.shuffleOn = false;
                browser.repeatOn = false;
            }
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName classname) {
    }
}
