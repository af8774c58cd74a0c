/*
 * A per-cell holder for the genre grid, which adds the genre id that bindView writes.
 */
package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.ViewHolder;

final class GenreGridViewHolder extends ViewHolder {

    public long itemId;

    private GenreGridViewHolder() {
    }

    GenreGridViewHolder(byte ignored) {
        this();
    }

}
