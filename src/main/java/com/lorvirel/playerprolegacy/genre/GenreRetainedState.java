/*
 * Carries the genre list's adapter and delete-dialog controller from one activity instance to the
 * next.
 */
package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.DeleteDialogController;

/**
 * What the genre list hands to its next instance across a configuration change.
 */
final class GenreRetainedState {
    public GenreCursorAdapter adapter;
    public DeleteDialogController deleteDialog;

    /**
     * Both fields are public and mutable, so the receiving instance can take them over as they
     * are.
     */
    GenreRetainedState(GenreCursorAdapter adapter, DeleteDialogController deleteDialog) {
        this.adapter = adapter;
        this.deleteDialog = deleteDialog;
    }
}
