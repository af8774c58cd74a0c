/*
 * Passes a tap on the genre list to the activity, with the row position and id.
 */
package com.lorvirel.playerprolegacy.genre;

import android.view.View;
import android.widget.AdapterView;

/**
 * Hands a tap on a genre of the list to the activity's click action.
 */
final class GenreItemClickListener implements AdapterView.OnItemClickListener {
    final GenreBrowserActivity activity;

    GenreItemClickListener(GenreBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The view and parent are dropped; the position and id are enough for the activity.
        activity.onGenreItemClick(position, id);
    }
}
