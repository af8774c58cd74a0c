/*
 * View click handler that calls onSave on the activity given at construction; the clicked view
 * itself is ignored.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.view.View;

final class FirstButtonClickListener implements View.OnClickListener
{
	final SPLEditActivity activity;

    FirstButtonClickListener(SPLEditActivity spleditactivity)
    {
        activity = spleditactivity;
    }

    public final void onClick(View v)
    {
        activity.onSave();
    }
}
