/*
 * Button listener for the load-error alert; it just closes the editor activity without setting a
 * result.
 */
package com.lorvirel.playerprolegacy.tageditor;

import android.content.DialogInterface;

final class ErrorDismissListener implements DialogInterface.OnClickListener {

	final EditActivity activity;

	ErrorDismissListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
