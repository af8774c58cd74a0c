/*
 * Grid cell holder that adds the album id set by AlbumGridAdapter.bindView.
 */
package com.lorvirel.playerprolegacy.album;

import com.lorvirel.playerprolegacy.ViewHolder;

final class AlbumViewHolder extends ViewHolder {

    public long albumId;

    private AlbumViewHolder() {
    }

    AlbumViewHolder(byte unused) {
        this();
    }
}
