/*
 * Builds a market details link from the settings activity's own package name and starts a view
 * intent for it, so the page always matches the id of the installed app.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the app store page of this player, where it can be rated.
 */
/* package */
final class RatePlayerProClickListener implements Preference.OnPreferenceClickListener {
    final PlayerProSettingsActivity activity;

    /* package */
    RatePlayerProClickListener(final PlayerProSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.activity.getPackageName())));
        return true;
    }
}
