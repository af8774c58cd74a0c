/*
 * Change listener that passes a new integer value to the playback service as the automatic
 * crossfade time. A null service, or any failure including a non-Integer value, is ignored, and
 * the change is still accepted.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

final class PlayerModeValueListener implements Preference.OnPreferenceChangeListener {
   final PlayerProSettingsActivity activity;

   PlayerModeValueListener(PlayerProSettingsActivity activity) {
      this.activity = activity;
   }

   public final boolean onPreferenceChange(Preference p, Object newValue) {
      IMediaPlaybackService service = MusicUtils.service;
      if(service != null) {
         try {
            int value = ((Integer)newValue).intValue();
            service.setAutoCrossfadeTime(value);
         } catch (Exception e) {}
      }

      return true;
   }
}
