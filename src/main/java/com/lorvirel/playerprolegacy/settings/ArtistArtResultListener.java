/*
 * Turns the result of an artist art scan into a short toast, using the click listener's activity
 * as the context and its resources for the text.
 */
package com.lorvirel.playerprolegacy.settings;

import android.widget.Toast;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.ResultCallback;

/* package */
final class ArtistArtResultListener implements ResultCallback {
    final ArtistArtClickListener owner;

    /* package */
    ArtistArtResultListener(final ArtistArtClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(final Object results) {
        // The cast expects an Integer or null; any other result type throws ClassCastException
        // here.
        final Integer result = (Integer)results;
        String message;
        // A null or zero count both take the failure branch, so the success text is only shown for
        // a nonzero count.
        if (result != null && result.intValue() != 0) {
            final Object[] formatArgs = new Object[] {
                    result
            };
            // The count both picks the plural form and fills the format, e.g. 2 selects the form
            // for 2 and inserts 2.
            message = owner.resources.getQuantityString(R.plurals.artist_now_success, result.intValue(), formatArgs);
            Toast.makeText(owner.activity, message, Toast.LENGTH_SHORT).show();
        } else {
            message = owner.resources.getString(R.string.artist_now_failure);
            Toast.makeText(owner.activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
