/*
 * On OK, chooses artist or album mode from the key, shows a blocking progress dialog and starts
 * ArtworkCleanupTask with a listener. The static helpers take a preference and either drop its
 * progress dialog reference or show the result as a toast.
 */
package com.lorvirel.playerprolegacy.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.ArtworkCleanupTask;

/**
 * Asks for confirmation, then deletes the cached artist images (key "delete_artist_art") or album
 * images (any other key) and clears the matching in-memory art cache.
 */
public class DeleteArtPreference extends DialogPreference {
    ProgressDialog progressDialog;
    boolean clearLargeArt;
    boolean clearFolderArt;
    boolean clearIdArt;

    public DeleteArtPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogMessage(R.string.delete_art_msg);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Any key other than exactly this one selects album mode.
            boolean artist = "delete_artist_art".equals(getKey());
            this.clearLargeArt = artist;
            this.clearIdArt = !artist;
            // The dialog is indeterminate and cannot be cancelled, and its title is empty.
            this.progressDialog = ProgressDialog.show(getContext(), "",
                    getContext().getString(R.string.delete_art_progress), true, false);
            // Mode 0 is for artist images, and 1 is for album images.
            new ArtworkCleanupTask(new DeleteArtListener(this, (byte) 0), artist ? 0 : 1).execute();
        }
    }

    static void clearProgress(DeleteArtPreference preference) {
        // Only the reference is dropped; this does not dismiss the dialog.
        preference.progressDialog = null;
    }

    static void onDeleted(DeleteArtPreference preference, Integer count) {
        Context context = preference.getContext();
        // count both selects the plural form and fills the message, e.g. 1 picks the singular
        // text.
        Toast.makeText(context, context.getResources().getQuantityString(R.plurals.delete_art_success,
                count.intValue(), count), Toast.LENGTH_SHORT).show();
    }

    static void onDeleteFailed(DeleteArtPreference preference) {
        Toast.makeText(preference.getContext(), R.string.delete_art_failure, Toast.LENGTH_SHORT).show();
    }
}
