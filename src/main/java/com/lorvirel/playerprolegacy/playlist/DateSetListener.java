/*
 * Forwards a date picked in a DatePickerDialog to SPLEditActivity.setRuleDate for the stored
 * activity.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DateSetListener implements DatePickerDialog.OnDateSetListener
{
	final SPLEditActivity activity;

    DateSetListener(SPLEditActivity spleditactivity)
    {
        activity = spleditactivity;
    }

    public final void onDateSet(DatePicker view, int year, int month, int day)
    {
        // Month arrives zero-based from DatePicker and is passed on unchanged.
        SPLEditActivity.setRuleDate(activity, year, month, day);
    }
}
