/*
 * Confirm handler for a delete dialog. It shows the controller's progress dialog, starts a
 * MediaDeleteTask over the list name and ids with the controller passed along, and then removes
 * managed dialog 10.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.DialogInterface;

import com.lorvirel.playerprolegacy.artwork.MediaDeleteTask;

final class DeleteArtworkClickListener implements DialogInterface.OnClickListener {
	final DeleteDialogController deleter;
	final Activity activity;
	final String listName;
	final long[] ids;
	
	DeleteArtworkClickListener(DeleteDialogController deleter,
			Activity activity, String listName, long[] ids) {
		this.deleter = deleter;
		this.activity = activity;
		this.listName = listName;
		this.ids = ids;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Progress is shown before the task starts, so a dialog exists by the time the controller
		// gets its result and dismisses it.
		deleter.showProgress();
		MediaDeleteTask task = new MediaDeleteTask(activity,
				listName, ids, deleter);
		task.execute();
		activity.removeDialog(10);
	}
}
