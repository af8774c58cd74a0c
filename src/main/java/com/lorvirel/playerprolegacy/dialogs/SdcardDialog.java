/*
 * Prompt about the SD card with yes and no buttons. Both buttons use the same PlayerProSettings
 * object to mark the warning as handled and save that change. The yes button also tries to open a
 * store page through SdcardYesListener.
 */
package com.lorvirel.playerprolegacy.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

public final class SdcardDialog extends DialogFragment {
	
	public static SdcardDialog newInstance() {
		return new SdcardDialog();
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = this.getActivity();
		Resources r = activity.getResources();
		// One settings object is created here and passed to both listeners, so either button
		// writes through it.
		PlayerProSettings settings = PlayerProSettings.createDeferred(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// Only the two button listeners write the setting, so the dialog closing in any other way
		// leaves the warning unrecorded.
		builder.setMessage(r.getString(R.string.playerpro_sdcard_msg))
			.setTitle(r.getString(R.string.playerpro_sdcard_title))
			.setCancelable(false)
			.setPositiveButton(r.getString(R.string.playerpro_sdcard_yes), new SdcardYesListener(this, settings, activity))
			.setNegativeButton(r.getString(R.string.playerpro_sdcard_no), new SdcardNoListener(this, settings));
		return builder.create();
	}
}
