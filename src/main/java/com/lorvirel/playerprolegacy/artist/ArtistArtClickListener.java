/*
 * Saves the artwork of a tapped row through the adapter's activity, but only when that row already
 * has a downloaded file.
 */
package com.lorvirel.playerprolegacy.artist;

import android.view.View;

import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;

final class ArtistArtClickListener implements View.OnClickListener
{
    final ArtistArtAdapter adapter;

    ArtistArtClickListener(ArtistArtAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        // Each clicked view must carry its row position as an Integer tag, which also indexes the
        // adapter's files and items.
        int position = (Integer)v.getTag();
        if (adapter.files[position] != null) {
            adapter.activity.saveArtwork((ArtworkImage)adapter.items.get(position));
        }
    }
}
