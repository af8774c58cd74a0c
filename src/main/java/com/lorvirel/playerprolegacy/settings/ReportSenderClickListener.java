/*
 * Preference click handler that opens SendReportActivity with an explicit intent.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.Intent;
import android.preference.Preference;

import com.lorvirel.playerprolegacy.utils.SendReportActivity;

final class ReportSenderClickListener implements Preference.OnPreferenceClickListener
{
    final PlayerProSettingsActivity activity;

    ReportSenderClickListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceClick(final Preference preference)
    {
        final Intent intent = new Intent();
        intent.setClass(activity, SendReportActivity.class);
        activity.startActivity(intent);
        // False leaves the click unconsumed, so the preference's own click handling still runs
        // after the activity starts.
        return false;
    }
}
