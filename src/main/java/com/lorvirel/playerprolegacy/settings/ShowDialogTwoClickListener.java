/*
 * Click listener that shows the settings activity's dialog 2. Returning false leaves the click
 * unhandled, so default click handling still runs.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

final class ShowDialogTwoClickListener implements Preference.OnPreferenceClickListener {
   final PlayerProSettingsActivity activity;

   ShowDialogTwoClickListener(PlayerProSettingsActivity activity) {
      this.activity = activity;
   }

   public final boolean onPreferenceClick(Preference p) {
      this.activity.showDialog(2);
      return false;
   }
}
