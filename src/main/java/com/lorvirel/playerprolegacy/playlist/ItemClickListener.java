/*
 * Forwards a list item click to the browser as the row view, position and row id; the adapter view
 * argument is dropped, so the browser works only from these three values.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.view.View;
import android.widget.AdapterView;

/* Let the activity know which item was clicked.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {

    final PlaylistBrowserActivity browser;

    ItemClickListener(PlaylistBrowserActivity activity) {
        this.browser = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id) {
        browser.onPlaylistItemClick(view, position, id);
    }
}
