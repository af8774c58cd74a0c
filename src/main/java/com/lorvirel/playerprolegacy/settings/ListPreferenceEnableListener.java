/*
 * Change listener that turns a list preference off while the watched boolean setting is true and
 * back on when it is false.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.ListPreference;
import android.preference.Preference;

final class ListPreferenceEnableListener implements Preference.OnPreferenceChangeListener {
   final PlayerProSettingsActivity activity;
   final ListPreference listPreference;

   ListPreferenceEnableListener(PlayerProSettingsActivity activity, ListPreference listPreference) {
      this.activity = activity;
      this.listPreference = listPreference;
   }

   public final boolean onPreferenceChange(Preference p, Object newValue) {
      // The cast expects a Boolean value; any other type throws ClassCastException. The change is
      // accepted in both branches.
      if(((Boolean)newValue).booleanValue()) {
         this.listPreference.setEnabled(false);
      } else {
         this.listPreference.setEnabled(true);
      }

      return true;
   }
}
