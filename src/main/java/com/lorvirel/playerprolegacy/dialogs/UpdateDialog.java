/*
 * Builds the update notice: a titled message with a single acknowledge button, whose
 * UpdateClickListener dismisses the dialog. newInstance takes no arguments, so all of the text
 * comes from string resources.
 */
package com.lorvirel.playerprolegacy.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lorvirel.playerprolegacy.R;

public final class UpdateDialog extends DialogFragment {

	public static UpdateDialog newInstance() {
		return new UpdateDialog();
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = this.getActivity();
		Resources r = activity.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setMessage(r.getString(R.string.playerpro_update_msg))
			.setTitle(r.getString(R.string.playerpro_update_title))
			.setCancelable(false)
			.setPositiveButton(r.getString(R.string.playerpro_ack), new UpdateClickListener(this));
		return builder.create();
	}
}
