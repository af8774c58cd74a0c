/*
 * Gives the song list one handler for two sources of track cursors. Both the resolver's
 * asynchronous query and a ResultCallback result go to onTracksLoaded.
 */
package com.lorvirel.playerprolegacy.track;

import android.content.AsyncQueryHandler;
import android.database.Cursor;

import com.lorvirel.playerprolegacy.ResultCallback;

/** Hands the songs that a query, or a smart playlist, found to the song list. */
final class TrackQueryHandler extends AsyncQueryHandler implements ResultCallback {
    final TrackBrowserActivity activity;

    TrackQueryHandler(TrackBrowserActivity activity) {
        super(activity.getContentResolver());
        this.activity = activity;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Token and cookie are ignored, and a null cursor is passed on as is.
        activity.onTracksLoaded(cursor);
    }

    @Override
    public final void onResult(Object result) {
        // The result must be a Cursor or null, or the cast throws ClassCastException.
        activity.onTracksLoaded((Cursor) result);
    }
}
