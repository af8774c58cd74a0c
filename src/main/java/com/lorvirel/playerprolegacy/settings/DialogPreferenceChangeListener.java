/*
 * Reacts to a checkbox preference being toggled by showing a dialog when it is turned on. It also
 * enables or disables a second preference to match.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

/* package */
final class DialogPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final PlayerProSettingsActivity activity;

    final CheckBoxPreference preference;

    /* package */
    DialogPreferenceChangeListener(final PlayerProSettingsActivity activity, final CheckBoxPreference preference) {
        this.activity = activity;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(final Preference p, final Object newvalue) {
        // Dialog 1 of the activity is shown only when the value turns on, not when it turns off.
        if ((Boolean)newvalue) {
            activity.showDialog(1);
        }
        preference.setEnabled((Boolean)newvalue);
        // Returning true lets the new value be saved.
        return true;
    }

}
