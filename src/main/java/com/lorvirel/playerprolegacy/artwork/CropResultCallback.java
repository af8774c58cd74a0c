/*
 * Takes the Boolean outcome of a crop save, deletes the temporary file, and then finishes the
 * activity with that outcome. setActivity swaps in another activity or null; with null only the
 * file is deleted.
 */
package com.lorvirel.playerprolegacy.artwork;

import com.lorvirel.playerprolegacy.ResultCallback;

import java.io.File;

final class CropResultCallback implements ResultCallback {

    public CropResultCallback(ArtCropperActivity activity, File file) {
        this.activity = activity;
        tempFile = file;
    }

    public final void setActivity(ArtCropperActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        // result must be a Boolean or null, or this cast throws.
        Boolean success = (Boolean) result;
        if (tempFile != null) {
            // The temporary file is removed even when no activity is attached.
            tempFile.delete();
        }
        
        if (activity != null) {
            activity.finishWithResult(success);
        }
    }

    private ArtCropperActivity activity;
    private final File tempFile;
}
