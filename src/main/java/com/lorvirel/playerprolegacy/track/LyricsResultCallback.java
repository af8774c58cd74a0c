/*
 * Hands a finished lyrics lookup to the activity's static onSearchResults handler. setActivity
 * lets the owner switch the target, or clear it to null so that a late result is dropped.
 */
package com.lorvirel.playerprolegacy.track;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.SearchResult;

final class LyricsResultCallback implements ResultCallback {

    private SearchLyricsActivity activity;

    public LyricsResultCallback(SearchLyricsActivity activity) {
        this.activity = activity;
    }

    public void setActivity(SearchLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        // A null result passes the cast and reaches the handler, while a result of any other type
        // throws ClassCastException.
        SearchResult r = (SearchResult) result;
        if (activity != null) {
            SearchLyricsActivity.onSearchResults(activity, r);
        }
    }
}
