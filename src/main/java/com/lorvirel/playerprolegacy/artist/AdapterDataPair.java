/*
 * Bundles an artist grid adapter with its DeleteDialogController so both travel as one object;
 * both fields stay public and reassignable.
 */
package com.lorvirel.playerprolegacy.artist;

import com.lorvirel.playerprolegacy.DeleteDialogController;

final class AdapterDataPair {

    public ArtistGridAdapter adapter;
    public DeleteDialogController dataSource;

    public AdapterDataPair(ArtistGridAdapter adapter, DeleteDialogController dataSource) {
        this.adapter = adapter;
        this.dataSource = dataSource;
    }
}
