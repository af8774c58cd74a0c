/*
 * Forwards a genre art search result, cast to SearchResult, to the picker's static handler.
 * setActivity lets a newly attached picker take over, or null detach it, so a result that arrives
 * with no picker is dropped.
 */
package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.SearchResult;

/**
 * Hands the result of the genre art search to the picker attached at that moment, if any.
 */
final class ArtDownloadCallback implements ResultCallback {
    private GenreArtPickerActivity activity;

    ArtDownloadCallback(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    public final void setActivity(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        if (activity != null) {
            GenreArtPickerActivity.onDownloadComplete(activity, (SearchResult) result);
        }
    }
}
