/*
 * A field-only holder with no logic of its own; whatever builds the list rows sets and reads these
 * three fields directly.
 */
package com.lorvirel.playerprolegacy.artist;

import android.widget.ImageView;

import com.lorvirel.playerprolegacy.ViewHolder;

/**
 * Row of the artist list: the artist it shows, its picture view and whether a picture is shown.
 */
final class ArtistViewHolder extends ViewHolder {
    long artistId;
    ImageView icon;
    boolean hasArt;
}
