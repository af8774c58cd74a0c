/*
 * Opens the release notes activity when its preference is clicked.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.Intent;
import android.preference.Preference;

/* package */
final class ReleaseNotesClickListener implements Preference.OnPreferenceClickListener {
    final PlayerProSettingsActivity activity;

    /* package */
    ReleaseNotesClickListener(final PlayerProSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final Intent intent = new Intent();
        intent.setClass(this.activity, ReleaseNotesActivity.class);
        this.activity.startActivity(intent);
        // Returning false marks the click as not handled by this listener, although the activity
        // has already been started.
        return false;

    }
}
