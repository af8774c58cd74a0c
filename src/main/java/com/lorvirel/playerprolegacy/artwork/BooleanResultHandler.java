package com.lorvirel.playerprolegacy.artwork;

import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * A result callback that just passes a boolean result back to the activity,
 * if one is attached.
 */
final class BooleanResultHandler implements ResultCallback {
	/**
	 * Null while detached; save results arriving then are dropped.
	 */
	private ArtPickerActivity activity;
	
	public BooleanResultHandler(final ArtPickerActivity activity) {
		super();
		this.activity = activity;
	}
    
	/**
	 * Rebinds the callback so a save started by one activity instance reports to the next.
	 */
	public final void setActivity(final ArtPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onResult(final Object result) {
		final Boolean successful = (Boolean)result;
		if (this.activity != null)
		{
			ArtPickerActivity.onSaveFinished(this.activity, successful);
		}
	}
}
