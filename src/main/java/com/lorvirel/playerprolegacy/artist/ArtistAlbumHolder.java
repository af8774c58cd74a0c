/*
 * Holds the state the artist-album list binds to each row view; both ids start at -1, so the id
 * left unset marks whether the row is an artist or an album.
 */
package com.lorvirel.playerprolegacy.artist;

import android.widget.ImageView;

import com.lorvirel.playerprolegacy.ViewHolder;

/**
 * Row of the artist-album list: an artist (albumId -1) or one of its albums (artistId -1), its
 * picture view and whether a picture is shown.
 */
final class ArtistAlbumHolder extends ViewHolder {
    long artistId = -1;
    long albumId = -1;
    ImageView icon;
    boolean hasArt;
}
