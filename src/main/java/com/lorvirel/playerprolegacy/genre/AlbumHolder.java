/*
 * View holder kept as each row view's tag in the genre-album list; an id of -1 in either field
 * marks the other kind of row.
 */
package com.lorvirel.playerprolegacy.genre;

import android.widget.ImageView;

import com.lorvirel.playerprolegacy.ViewHolder;

/**
 * Row of the genre-album list: a genre (albumId -1) or one of its albums (genreId -1), its picture
 * view and whether genre or album art is shown.
 */
final class AlbumHolder extends ViewHolder {
    long genreId = -1;
    long albumId = -1;
    ImageView icon;
    boolean hasAlbumArt;
    boolean hasGenreArt;
}
