/*
 * A plain holder that keeps the adapter and the delete dialog controller together so a recreated
 * activity can take both over.
 */
package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.DeleteDialogController;

/**
 * What the genre-album list hands to its next instance across a configuration change.
 */
final class GenreAlbumRetainedState {
    public GenreAlbumAdapter adapter;
    public DeleteDialogController deleteTask;

    GenreAlbumRetainedState(GenreAlbumAdapter adapter, DeleteDialogController deleteTask) {
        this.adapter = adapter;
        this.deleteTask = deleteTask;
    }
}
