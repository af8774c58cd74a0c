/*
 * Pairs an album grid adapter with its delete dialog controller so both can be passed or kept as
 * one value.
 */
package com.lorvirel.playerprolegacy.album;

import com.lorvirel.playerprolegacy.DeleteDialogController;

final class AlbumAdapterPair {
    public AlbumGridAdapter adapter;
    public DeleteDialogController helper;

    public AlbumAdapterPair(AlbumGridAdapter gridAdapter, DeleteDialogController helper) {
        adapter = gridAdapter;
        this.helper = helper;
    }
}
