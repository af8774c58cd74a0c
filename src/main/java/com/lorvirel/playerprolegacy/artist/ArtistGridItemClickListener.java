/*
 * Handles taps in the artist grid by reading the tapped artist's name from the grid's cursor and
 * passing it, with the activity's current genre, folder, style and default-action settings, to the
 * shared artist click logic.
 */
package com.lorvirel.playerprolegacy.artist;

import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * A tap on an artist of the grid runs the artist click action; its albums open in the album
 * layout of the settings.
 */
final class ArtistGridItemClickListener implements AdapterView.OnItemClickListener {
    final ArtistGridBrowserActivity activity;

    ArtistGridItemClickListener(ArtistGridBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cursor must be moved to the tapped position before its artist column is read; the
        // grid rows and cursor rows are assumed to line up one to one.
        activity.cursor.moveToPosition(position);
        String name = activity.cursor.getString(
                activity.cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
        // The row id from the adapter is passed as the artist id, while the name comes from the
        // cursor.
        MusicUtils.performArtistClick(activity, activity.defaultAction, activity.listStyle, id,
                activity.genreId, activity.genreName, name, activity.folderPath, true, true);
    }
}
