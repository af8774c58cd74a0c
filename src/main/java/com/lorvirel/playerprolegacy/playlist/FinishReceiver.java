/*
 * Ends the playlist browser activity whenever a broadcast reaches this receiver; the intent's
 * contents are never read.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes the browser when the broadcast arrives.
 */
final class FinishReceiver extends BroadcastReceiver {

    final PlaylistBrowserActivity browser;

    FinishReceiver(PlaylistBrowserActivity activity) {
        this.browser = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        browser.finish();
    }
}
