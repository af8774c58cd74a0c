/*
 * Lets a broadcast close the album browser: the receiver keeps the activity it was built with and
 * finishes it whenever any intent reaches it.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for AlbumBrowserActivity.
 * Finishes the activity on receipt.
 */
final class AlbumListFinishReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor, so onReceive always finishes this same instance.
     */
    final AlbumBrowserActivity activity;

    AlbumListFinishReceiver(AlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any broadcast delivered to this receiver closes the activity; it does not inspect the
        // intent.
        activity.finish();
    }
}
