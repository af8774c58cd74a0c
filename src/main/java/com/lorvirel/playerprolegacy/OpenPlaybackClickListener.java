/*
 * Starts MediaPlaybackActivity with an explicit Intent from the held activity. The clicked view is
 * ignored, so one instance can serve several views.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
     * This View.OnClickListener class opens the playback UI.
     */
final class OpenPlaybackClickListener implements View.OnClickListener {
	final Activity activity;
	
	OpenPlaybackClickListener(Activity activity) {
		this.activity = activity;
	}
	
    @Override
    public final void onClick(View view) {
		activity.startActivity(
				new Intent(activity, MediaPlaybackActivity.class));
    }
}
