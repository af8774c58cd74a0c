/*
 * Ends a page load for the art picker: it hides the title-bar spinner, clears loadTask and, if the
 * attached activity still has its adapter, refreshes the count, page buttons and grid on success
 * or shows a short error toast on failure. Attachment uses the same setActivity handoff as the
 * other picker callbacks, so a result that arrives while detached is dropped.
 */
package com.lorvirel.playerprolegacy.artist;

import android.widget.Toast;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.ResultCallback;

final class ArtPickerProcessCallback implements ResultCallback {
    private ArtistArtPickerActivity activity;
    
    public ArtPickerProcessCallback(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }
    
    public final void setActivity(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onResult(Object value) {
        Boolean result = (Boolean) value;
        if (activity != null) {
            activity.setProgressBarIndeterminateVisibility(false);
            activity.loadTask = null;
            if (activity.adapter != null) {
                if (result.booleanValue()) {
                    activity.showResultCount();
                    activity.updatePageButtons();
                    activity.updateAdapter();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(
                        R.string.artpicker_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
