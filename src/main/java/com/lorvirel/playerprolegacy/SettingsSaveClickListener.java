/*
 * Confirm handler for a sleep timer dialog. It either switches the timer off, or saves the minutes
 * and two options and switches it on. The on/off state is also sent to the playback service, and
 * managed dialog 50 is removed either way.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

final class SettingsSaveClickListener implements DialogInterface.OnClickListener {
	final boolean enabled;
	final PlayerProSettings settings;
	final TextView presetView;
	final CheckBox checkBox;
	final CheckBox secondCheckBox;
	final Activity activity;
	
	SettingsSaveClickListener(boolean enabled, PlayerProSettings settings,
			TextView presetView, CheckBox checkBox, CheckBox secondCheckBox,
			Activity activity) {
		this.enabled = enabled;
		this.settings = settings;
		this.presetView = presetView;
		this.checkBox = checkBox;
		this.secondCheckBox = secondCheckBox;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Read once. The service is null after a disconnect, and in that case only the settings
		// change.
		IMediaPlaybackService service = MusicUtils.service;
		// When enabled is true, the click only turns the timer off; the minutes and both check
		// boxes are ignored.
		if (enabled) {
			settings.setSleepTimerActive(false);
			settings.applyChanges();
			if (service != null) {
				try {
					service.setSleepTimerEnabled(false);
				} catch (Exception e) {
				}
			}
		} else {
			// Must be an Integer tag, like the counts the increment and decrement listeners keep.
			int newMinutes = (Integer) presetView.getTag();
			settings.setSleepTimer(newMinutes);
			settings.setSleepTimerActive(true);
			settings.setSleepFadeout(checkBox.isChecked());
			settings.setSleepAfterEnd(secondCheckBox.isChecked());
			// Settings are applied before the service call, so they are stored even if that call
			// throws.
			settings.applyChanges();

			if (service != null) {
				// Exceptions from the service are swallowed, leaving the stored settings as
				// written.
				try {
					service.setSleepTimerEnabled(true);
				} catch (Exception e) {
				}
			}
		}
		activity.removeDialog(50);
	}
}
