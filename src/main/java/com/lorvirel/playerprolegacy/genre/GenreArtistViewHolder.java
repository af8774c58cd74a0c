/*
 * Plain data for one row of the genre-artist list. It has no behaviour of its own.
 */
package com.lorvirel.playerprolegacy.genre;

import android.widget.ImageView;

import com.lorvirel.playerprolegacy.ViewHolder;

/**
 * Row of the genre-artist list: a genre (artistId -1) or one of its artists (genreId -1), its
 * picture view and whether genre or artist art is shown.
 */
final class GenreArtistViewHolder extends ViewHolder {
    /**
     * Both ids start at -1, and a row fills in just one of them, which is how genre rows are told
     * from artist rows.
     */
    long genreId = -1;
    long artistId = -1;
    ImageView icon;
    boolean hasArtistArt;
    boolean hasGenreArt;
}
