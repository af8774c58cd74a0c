/*
 * Plays the clicked album. It passes the item id as the album id, together with the grid browser's
 * browse mode and its artist, genre, composer, search and settings values.
 */
package com.lorvirel.playerprolegacy.album;

import android.view.View;
import android.widget.AdapterView;

import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * This class is the album item click listener.
 */
final class AlbumItemClickListener implements AdapterView.OnItemClickListener {
	final AlbumGridBrowserActivity activity;

	AlbumItemClickListener(final AlbumGridBrowserActivity parent) {
		activity = parent;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		MusicUtils.playAlbum(activity, activity.browseMode, id, activity.artistId, activity.artistName, activity.genreId, activity.genreName, activity.composerName, activity.withSearch, activity.withSettings);
	}
}
