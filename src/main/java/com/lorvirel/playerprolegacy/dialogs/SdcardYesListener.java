/*
 * Positive button handler: it marks the SD card warning as done and saves that, dismisses the
 * dialog, and then tries to open the store listing for a widget pack package.
 */
package com.lorvirel.playerprolegacy.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

final class SdcardYesListener implements DialogInterface.OnClickListener {
	final SdcardDialog fragment;
	final PlayerProSettings settings;
	final Activity activity;

	SdcardYesListener(SdcardDialog fragment, PlayerProSettings settings, Activity activity) {
		this.fragment = fragment;
		this.settings = settings;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        // The settings are saved before the launch attempt, so the warning stays recorded as done
        // even when no store app opens.
        this.settings.setSdcardWarningDone();
        this.settings.applyChanges();
		dialog.dismiss();
		
		try {
			Intent market = new Intent();
			market.setAction(Intent.ACTION_VIEW);
			market.setData(Uri.parse("market://details?id=com.lorvirel.playerpro.widgetpack"));
			this.fragment.startActivity(market);
		} catch(ActivityNotFoundException anf) {
			// When no installed app handles the market: URI, a short toast reports the failure
			// instead of letting the exception propagate. The 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this.activity, this.fragment.getResources().getString(R.string.google_ps_failure), 0).show();
		}
	}
}
