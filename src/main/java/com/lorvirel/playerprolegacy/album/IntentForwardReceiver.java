/*
 * Forwards each received broadcast intent to the grid browser's action handler as message 15526,
 * which removes the album named by its albumid extra. The work is queued, not done inside
 * onReceive.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class IntentForwardReceiver extends BroadcastReceiver {
	final AlbumGridBrowserActivity activity;

	IntentForwardReceiver(final AlbumGridBrowserActivity parent) {
		activity = parent;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		Message msg = activity.actionHandler.obtainMessage(15526);
		msg.obj = intent;
		activity.actionHandler.sendMessage(msg);
	}
}
