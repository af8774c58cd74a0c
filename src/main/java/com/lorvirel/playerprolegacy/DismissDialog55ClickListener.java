/*
 * Button handler that removes managed dialog 55 whichever button was pressed, just as the matching
 * cancel listener does.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissDialog55ClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	
	DismissDialog55ClickListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(55);
	}
}
