/*
 * Wraps the static SPLEditActivity.applyBackground call for one activity in a Runnable, deferring
 * it to whoever runs it.
 */
package com.lorvirel.playerprolegacy.playlist;

/**
 * Runs applyBackground on the activity when posted.
 */
final class RefreshRunnable implements java.lang.Runnable
{
	final SPLEditActivity activity;

    RefreshRunnable(SPLEditActivity spleditactivity)
    {
        activity = spleditactivity;
    }

    public final void run()
    {
        SPLEditActivity.applyBackground(activity);
    }
}
