/*
 * Keeps the genre grid's adapter and delete-dialog controller together; both fields are public and
 * can be replaced.
 */
package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.DeleteDialogController;

final class GenreGridBinding {

    public GenreGridAdapter adapter;
    public DeleteDialogController config;

    public GenreGridBinding(GenreGridAdapter adapter, DeleteDialogController config) {
        this.adapter = adapter;
        this.config = config;
    }

}
