/*
 * On a rescan broadcast, updates the spinner state and posts an empty message 0 to the browser's
 * main handler so the follow-up runs through that handler.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;

final class RescanReceiver extends BroadcastReceiver {

    final PlaylistBrowserActivity browser;

    RescanReceiver(PlaylistBrowserActivity activity) {
        this.browser = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        MusicUtils.setSpinnerState(browser);
        browser.mainHandler.sendEmptyMessage(0);
    }
}
