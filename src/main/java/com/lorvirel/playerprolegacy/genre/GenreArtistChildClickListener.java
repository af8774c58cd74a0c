/*
 * Connects the expandable list's child clicks to the activity's own handler.
 */
package com.lorvirel.playerprolegacy.genre;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Forwards a tap on an artist of the genre-artist list to the activity.
 */
final class GenreArtistChildClickListener implements ExpandableListView.OnChildClickListener {
    final GenreArtistBrowserActivity activity;

    GenreArtistChildClickListener(GenreArtistBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
            int childPosition, long id) {
        // Only the group and child positions and the row id are passed on; the activity's boolean
        // result tells the list whether the click was consumed.
        return activity.onChildClick(groupPosition, childPosition, id);
    }
}
