/*
 * Delivers the search result of an art download to the attached ArtistArtPickerActivity. The
 * activity reattaches itself through setActivity after a configuration change and detaches with
 * null on destroy, so a result that arrives while detached is dropped. A null result raises dialog
 * 0; otherwise the count toast, page buttons and grid are refreshed.
 */
package com.lorvirel.playerprolegacy.artist;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.SearchResult;

final class ArtPickerListCallback implements ResultCallback {
    private ArtistArtPickerActivity activity;
    
    public ArtPickerListCallback(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }
    
    public final void setActivity(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onResult(Object value) {
        SearchResult result = (SearchResult) value;
        if (activity != null) {
            // Cleared so the finished task is not handed on to a recreated activity.
            activity.downloadTask = null;
            if (activity.adapter != null) {
                activity.result = result;
                if (activity.downloadDialog != null) {
                    activity.downloadDialog.dismiss();
                }
                if (result == null) {
                    // Report problem
                    activity.showDialog(0);
                } else {
                    activity.showResultCount();
                    activity.updatePageButtons();
                    activity.updateAdapter();
                }
            }
        }
    }
}
