/*
 * Handles a tap on the grid according to the activity's default click action. "enqueue" and "play"
 * act on all of the genre's songs. Any other action goes to browseGenre together with the genre's
 * name.
 */
package com.lorvirel.playerprolegacy.genre;

import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * A tap on a genre of the grid runs the genre click action: browse its songs, albums or artists,
 * add its songs to now playing or play them.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
    final GenreGridBrowserActivity activity;

    ItemClickListener(GenreGridBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read on every tap, so a change to the setting applies at once.
        String action = activity.defaultClickAction;
        if ("enqueue".equals(action)) {
            // The song list is limited to the activity's folderPath, so the same genre can give
            // fewer songs when a folder is set.
            MusicUtils.enqueue(activity, MusicUtils.getSongListForGenre(activity, id, activity.folderPath));
        } else if ("play".equals(action)) {
            // Playback starts from the first song of the list (index 0).
            MusicUtils.playAll(activity, MusicUtils.getSongListForGenre(activity, id, activity.folderPath), 0);
        } else {
            // The cursor must be moved to the tapped row first, because getString reads whichever
            // row is current.
            activity.genreCursor.moveToPosition(position);
            // Any action string other than "enqueue" or "play" is handed on as is, together with
            // the genre id and name.
            MusicUtils.browseGenre(activity, action, id, activity.genreCursor.getString(
                    activity.genreCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME)));
        }
    }
}
