/*
 * Restores the named playlists into the media store on a background thread, then shows a toast
 * with how many were restored. Each playlist file is loaded by name and its tracks are matched to
 * song ids. The tracks then go into the existing media store playlist of that name, or into a
 * newly inserted one.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.playlist.PlaylistFile;

/**
 * Restores the named playlists into the media store and reports how many were restored.
 */
/* package */
final class CreatePlaylistsTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Playlist names to restore; the task reads these rather than the execute arguments.
     */
    final String[] names;
    /**
     * Supplies the activity used as context, content resolver source and toast host.
     */
    final PresetListChangeListener listener;

    /* package */
    CreatePlaylistsTask(final PresetListChangeListener listener, final String[] names) {
        this.listener = listener;
        this.names = names;
    }

    @Override
    protected final Integer doInBackground(final Void... names) {
        int numPlayLists = 0;
        for (int i = 0; i < this.names.length; i++) {
            final PlaylistFile playList = PlaylistFile.loadByName(this.names[i]);
            final long[] songIds = playList.findTrackIds(this.listener.activity);
            // A playlist whose tracks match no song ids is skipped and not counted.
            if (songIds.length > 0) {
                final long playlistId = MusicUtils.getPlaylistId(this.listener.activity, this.names[i]);
                // An existing playlist is emptied before saving so the restored tracks replace its
                // contents rather than add to them.
                if (playlistId >= 0) {
                    MusicUtils.clearPlaylist(this.listener.activity, playlistId);
                    MusicUtils.savePlaylist(this.listener.activity, songIds, this.names[i], playlistId, true);
                } else {
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Audio.Playlists.NAME, this.names[i]);
                    final Uri uri = this.listener.activity.getContentResolver().insert(
                            MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                    // A failed insert skips this name without counting it, and the loop moves on
                    // to the next.
                    if (uri == null) {
                        continue;
                    }
                    // The new playlist's id is taken from the last segment of the returned uri; a
                    // non-numeric segment would throw NumberFormatException.
                    final long id = Long.parseLong(uri.getLastPathSegment());
                    MusicUtils.savePlaylist(this.listener.activity, songIds, this.names[i], id, true);
                }
                // Counts only playlists that were actually written, so the total can be lower than
                // the number of names.
                numPlayLists++;
            }
        }
        return numPlayLists;
    }

    @Override
    protected final void onPostExecute(final Integer result) {
        // Runs on the main thread; the count picks the plural form and also fills it, e.g. 0
        // restored still shows a toast.
        final String message = this.listener.activity.getResources().getQuantityString(R.plurals.Nplaylistsrestored,
                result, result);
        Toast.makeText(this.listener.activity, message, Toast.LENGTH_SHORT).show();
        super.onPostExecute(result);
    }
}
