/*
 * Bundles the adapter and the delete dialog controller into one object; the constructor stores
 * both as given, null included.
 */
package com.lorvirel.playerprolegacy.artist;

import com.lorvirel.playerprolegacy.DeleteDialogController;

/**
 * What the artist list hands to its next instance across a configuration change.
 */
final class RetainedArtistState {
    public ArtistAdapter adapter;
    public DeleteDialogController deleteTask;

    RetainedArtistState(ArtistAdapter adapter, DeleteDialogController deleteTask) {
        this.adapter = adapter;
        this.deleteTask = deleteTask;
    }
}
