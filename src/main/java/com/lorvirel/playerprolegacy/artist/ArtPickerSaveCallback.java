/*
 * Finishes the art picker after a save attempt: it dismisses the save dialog and returns RESULT_OK
 * with a "success" extra holding the save outcome, so the caller must read that extra rather than
 * the result code to learn whether saving worked.
 */
package com.lorvirel.playerprolegacy.artist;

import android.app.Activity;
import android.content.Intent;

import com.lorvirel.playerprolegacy.ResultCallback;

final class ArtPickerSaveCallback implements ResultCallback {
    private ArtistArtPickerActivity activity;
    
    public ArtPickerSaveCallback(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }
    
    public final void setActivity(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onResult(Object value) {
        Boolean result = (Boolean) value;
        if (activity != null) {
            activity.saveTask = null;
            if (activity.saveDialog != null) {
                activity.saveDialog.dismiss();
            }
            Intent intent = new Intent();
            intent.putExtra("success", result);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
