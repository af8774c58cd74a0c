package com.lorvirel.playerprolegacy.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.R;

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
        try {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorvirel.playerpro.soundpack")));
        } catch (final ActivityNotFoundException ex) {
            Toast.makeText(this.activity, R.string.no_store_app, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
