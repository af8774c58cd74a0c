/*
 * Click listener that shows the settings activity's dialog 3. Returning false leaves the click
 * unhandled, so the preference's default click handling still runs.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

final class ShowDialogThreeClickListener implements Preference.OnPreferenceClickListener {
   final PlayerProSettingsActivity activity;

   ShowDialogThreeClickListener(PlayerProSettingsActivity activity) {
      this.activity = activity;
   }

   public final boolean onPreferenceClick(Preference preference) {
      this.activity.showDialog(3);
      return false;
   }
}
