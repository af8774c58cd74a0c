/*
 * A grid cell's view holder that also records the artist id it was last bound to.
 */
package com.lorvirel.playerprolegacy.artist;

import com.lorvirel.playerprolegacy.ViewHolder;

/**
 * Holder that keeps the bound artist id so each grid cell knows its own artist.
 */
final class ArtistGridViewHolder extends ViewHolder {
    long artistId;
}
