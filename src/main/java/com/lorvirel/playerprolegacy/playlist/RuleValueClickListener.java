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
        // A row whose remove button is disabled is the cleared placeholder (SPLEditActivity
        // clearFirstRule): "+" brings it back; on any other row it inserts a new row after it.
        if (holder.removeRuleButton.isEnabled())
        {
            SPLEditActivity.insertRuleView(activity, index);
        }
        else
        {
            SPLEditActivity.enableFirstRule(activity);
        }
    }
}
