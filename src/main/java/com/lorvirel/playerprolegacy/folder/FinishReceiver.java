/*
 * Finishes the folder browser activity on any broadcast it receives, without looking at the
 * intent, so registration alone decides which actions close it.
 */
package com.lorvirel.playerprolegacy.folder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finish activity receiver
 */
final class FinishReceiver extends BroadcastReceiver {

	final FolderBrowserActivity activity;

	/**
	 * Constructor of <code>FinishReceiver</code>
	 */
	FinishReceiver(FolderBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
