/*
 * Bundles the objects the artist-album list hands to its next instance across a configuration
 * change, so that work already in progress is not started again.
 */
package com.lorvirel.playerprolegacy.artist;

import com.lorvirel.playerprolegacy.DeleteDialogController;

/**
 * What the artist-album list hands to its next instance across a configuration change.
 */
final class ArtistAlbumState {
    /**
     * Public mutable fields, so the receiving instance can take them over or clear them.
     */
    public ArtistAlbumAdapter adapter;
    public DeleteDialogController deleteTask;

    ArtistAlbumState(ArtistAlbumAdapter adapter, DeleteDialogController deleteTask) {
        this.adapter = adapter;
        this.deleteTask = deleteTask;
    }
}
