/*
 * Saves the clicked grid item's artwork via GenreArtPickerActivity.saveArt, taking the position
 * from the cell's tag and acting only when the adapter holds a file for that position.
 */
package com.lorvirel.playerprolegacy.genre;

import android.view.View;

import com.lorvirel.playerprolegacy.artwork.model.ArtworkImageMap;

final class ArtItemClickListener implements View.OnClickListener {
    final ArtGridAdapter adapter;
    
    ArtItemClickListener(ArtGridAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public final void onClick(View view) {
        int position = ((Integer)view.getTag()).intValue();
        if (adapter.files[position] != null) {
            GenreArtPickerActivity.saveArt(adapter.activity,
                (ArtworkImageMap)adapter.items.get(position));
        }
    }
}
