/*
 * Click handler tied to one rule row's index, fixed at construction, which it passes to
 * SPLEditActivity.removeRuleView with the activity.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.view.View;

final class RemoveRuleClickListener implements View.OnClickListener
{
	final SPLEditActivity activity;
	final int index;

    RemoveRuleClickListener(SPLEditActivity spleditactivity, int i)
    {
        activity = spleditactivity;
        index = i;
    }

    public final void onClick(View v)
    {
        SPLEditActivity.removeRuleView(activity, index);
    }
}
