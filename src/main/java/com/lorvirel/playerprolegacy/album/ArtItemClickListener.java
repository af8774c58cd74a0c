/*
 * Saves the full image behind a clicked art picker cell, found through the position stored in the
 * view's tag.
 */
package com.lorvirel.playerprolegacy.album;

import android.view.View;

import java.io.File;

final class ArtItemClickListener implements View.OnClickListener {
    final ArtPickerGridAdapter adapter;
    ArtItemClickListener(ArtPickerGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        int index = (Integer)view.getTag();
        File fullImage = adapter.files[index];
        // Cells whose download failed or is still running have no file, so clicks on them do
        // nothing.
        if (fullImage != null) {
            AlbumArtPickerActivity.saveSelectedArt(adapter.activity, fullImage);
        }
    }
}
