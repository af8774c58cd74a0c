package com.lorvirel.playerprolegacy.artist;

import android.view.View;
import android.widget.AdapterView;

/**
 * Delegates each tap to onArtistClicked with the list position and row id.
 */
final class ArtistBrowserItemClickListener implements AdapterView.OnItemClickListener {
    final ArtistBrowserActivity activity;
    
    ArtistBrowserItemClickListener(final ArtistBrowserActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.onArtistClicked(position, id);
    }
}
