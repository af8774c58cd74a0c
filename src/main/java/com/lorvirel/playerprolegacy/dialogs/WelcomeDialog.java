/*
 * Builds the welcome dialog, showing the quick tour text under a welcome title with one
 * acknowledge button, whose WelcomeClickListener dismisses it. newInstance takes no arguments, so
 * the content comes entirely from string resources.
 */
package com.lorvirel.playerprolegacy.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lorvirel.playerprolegacy.R;

public final class WelcomeDialog extends DialogFragment {
	
	public static WelcomeDialog newInstance() {
		return new WelcomeDialog();
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = this.getActivity();
		Resources r = activity.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setMessage(r.getString(R.string.playerpro_quicktour))
			.setTitle(r.getString(R.string.playerpro_welcome))
			.setCancelable(false)
			.setPositiveButton(r.getString(R.string.playerpro_ack), new WelcomeClickListener(this));
		return builder.create();
	}
}
