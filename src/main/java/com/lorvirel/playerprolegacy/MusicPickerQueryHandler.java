/*
 * Receives the results of asynchronous content queries for a MusicPicker. If the picker is still
 * running, it hands the cursor to the adapter, ends the loading and indeterminate progress states,
 * and restores any saved list state; otherwise it closes the cursor.
 */
package com.lorvirel.playerprolegacy;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

final class MusicPickerQueryHandler extends AsyncQueryHandler {
	final MusicPicker picker;

	public MusicPickerQueryHandler(MusicPicker picker,
			Context context) {
		super(context.getContentResolver());
		this.picker = picker;
	}

	@Override
	protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (!picker.isFinishing()) {
			picker.adapter.setLoading(false);
			picker.adapter.changeCursor(cursor);
			picker.setProgressBarIndeterminateVisibility(false);
			// Saved state is used once: it is cleared afterwards, and focus is requested only if
			// restoreFocus was set, which is then reset.
			if (picker.listState != null) {
				picker.getListView().onRestoreInstanceState(picker.listState);
				if (picker.restoreFocus) {
					picker.getListView().requestFocus();
				}
				picker.restoreFocus = false;
				picker.listState = null;
			}
		} else {
			// While finishing, nothing takes ownership of the cursor, so it is closed here.
			cursor.close();
		}
	}
}
