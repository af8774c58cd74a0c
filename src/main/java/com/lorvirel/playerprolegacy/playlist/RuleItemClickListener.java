/*
 * Opens dialog 0 for one rule row; before that call it copies the row's rule and stored year,
 * month and day into the activity's fields.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.view.View;

final class RuleItemClickListener implements View.OnClickListener
{
	final SPLEditActivity activity;
	final com.lorvirel.playerprolegacy.playlist.RowDateState row;

    RuleItemClickListener(SPLEditActivity spleditactivity, RowDateState rowdatestate)
    {
			activity = spleditactivity;
			row = rowdatestate;
    }

    public final void onClick(View v)
    {
        activity.currentRule = row.rule;
        activity.dateYear = row.year;
        activity.dateMonth = row.month;
        activity.dateDay = row.day;
        activity.showDialog(0);
    }
}
