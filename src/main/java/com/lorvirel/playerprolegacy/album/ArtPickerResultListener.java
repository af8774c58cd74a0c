/*
 * Forwards a search result to the picker's search-complete handler; setActivity can point it at
 * another activity or at null, and results arriving while it is null are dropped.
 */
package com.lorvirel.playerprolegacy.album;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.SearchResult;

final class ArtPickerResultListener implements ResultCallback {
    private AlbumArtPickerActivity activity;

    public ArtPickerResultListener(AlbumArtPickerActivity albumartpickeractivity) {
        activity = albumartpickeractivity;
    }

    public final void setActivity(AlbumArtPickerActivity albumartpickeractivity) {
        activity = albumartpickeractivity;
    }

    @Override
    public final void onResult(Object obj) {
        SearchResult result = (SearchResult) obj;
        if (activity != null)
            AlbumArtPickerActivity.onSearchComplete(activity, result);
    }
}
