package com.lorvirel.playerprolegacy.playlist;

import android.view.View;

final class RuleValueClickListener implements View.OnClickListener
{
	final SPLEditActivity activity;
	final SmartPlaylistViews holder;
	final int index;

    RuleValueClickListener(SPLEditActivity spleditactivity, SmartPlaylistViews smartplaylistviews, int i)
    {
        activity = spleditactivity;
        holder = smartplaylistviews;
        index = i;
    }

    public final void onClick(View v)
    {
        // With the add button enabled, the rule at index is opened with access$900; otherwise
        // access$400 is called.
        if (holder.addRuleButton.isEnabled())
        {
            SPLEditActivity.access$900(activity, index);
        }
        else
        {
            // The add button is disabled, so the rule editor is not opened.
            SPLEditActivity.access$400(activity);
        }
    }
}
