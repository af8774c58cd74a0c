/*
 * Starts a view intent for a market search link through the settings activity, so the device's
 * store app lists the packages that match the query; the click is then reported as handled.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens an app store search for the skin packages the skin list picks up.
 */
/* package */
final class OtherSkinsClickListener implements Preference.OnPreferenceClickListener {
    final PlayerProSettingsActivity activity;

    /* package */
    OtherSkinsClickListener(final PlayerProSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=com.lorvirel.playerpro.skins")));
        return true;
    }
}
