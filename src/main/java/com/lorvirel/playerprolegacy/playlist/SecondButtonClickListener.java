/*
 * View click handler that calls onCancel on the activity given at construction, ignoring which
 * view was clicked.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.view.View;

final class SecondButtonClickListener implements View.OnClickListener
{
	final SPLEditActivity activity;

    SecondButtonClickListener(SPLEditActivity spleditactivity)
    {
        activity = spleditactivity;
    }

    public final void onClick(View v)
    {
        activity.onCancel();
    }
}
