/*
 * Starts playback of the album tapped in the album browser list. It takes the row id from the
 * click and every other argument from the browser's fields as they stand at the moment of the tap.
 */
package com.lorvirel.playerprolegacy.album;

import android.view.View;
import android.widget.AdapterView;

import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * Plays the tapped album within the current artist, genre or composer context of the browser.
 */
final class AlbumListItemClickListener implements AdapterView.OnItemClickListener {
    final AlbumBrowserActivity activity;

    AlbumListItemClickListener(AlbumBrowserActivity albumbrowseractivity) {
        activity = albumbrowseractivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position,
                                  long id) {
        // The tapped row's id goes to playAlbum along with the browser's current mode, artist,
        // genre, composer and flags; position and view are not used, so later changes to those
        // fields affect only later taps.
        MusicUtils.playAlbum(activity, activity.browseMode, id,
                activity.artistId, activity.artistName, activity.genreId,
                activity.genreName, activity.composerName, activity.withSearch,
                activity.withSettings);
    }
}
