/*
 * A plain holder that carries the adapter and the delete dialog controller over to a recreated
 * genre-artist activity.
 */
package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.DeleteDialogController;

/**
 * What the genre-artist list hands to its next instance across a configuration change.
 */
final class GenreArtistRetainedState {
    public GenreArtistListAdapter adapter;
    public DeleteDialogController deleteDialog;

    GenreArtistRetainedState(GenreArtistListAdapter adapter, DeleteDialogController deleteDialog) {
        this.adapter = adapter;
        this.deleteDialog = deleteDialog;
    }
}
