/*
 * Starts a view intent for a market details link through the settings activity, so the device's
 * store app shows the pack's page.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the app store page of the DSP sound pack.
 */
/* package */
final class DownloadDspPackClickListener implements Preference.OnPreferenceClickListener {
    final PlayerProSettingsActivity activity;

    /* package */
    DownloadDspPackClickListener(final PlayerProSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorvirel.playerpro.soundpack")));
        // Returning true tells the preference that the click is consumed.
        return true;
    }
}
