/*
 * Runs loadSkinEntries off the UI thread to fill two lists, one of labels and one of stored
 * values, then back on the UI thread copies each list into an array and installs both on the
 * ListPreference. The lists are made in the constructor and filled only in doInBackground before
 * onPostExecute reads them, so the AsyncTask thread handoff orders the access. Like any AsyncTask,
 * an instance can execute only once.
 */
package com.lorvirel.playerprolegacy.settings;

import android.os.AsyncTask;
import android.preference.ListPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a ListPreference with the skin list, loading it off the UI thread.
 */
final class LoadEntriesTask extends AsyncTask
{
    final PlayerProSettingsActivity activity;
    final ListPreference preference;
    final List entries;
    final List entryValues;

    LoadEntriesTask(final PlayerProSettingsActivity activity,
                    final ListPreference preference)
    {
        entries = new ArrayList();
        entryValues = new ArrayList();
        this.activity = activity;
        this.preference = preference;
    }

    @Override
    protected final Object doInBackground(final Object[] params)
    {
        PlayerProSettingsActivity.loadSkinEntries(activity, entries, entryValues);
        return null;
    }

    @Override
    protected final void onPostExecute(final Object result)
    {
        // doInBackground always returns null, so this cast only exists to pass the result on to
        // super.
        final Void value = (Void) result;
        final CharSequence[] entriesArray = new CharSequence[entries.size()];
        entries.toArray(entriesArray);
        preference.setEntries(entriesArray);
        final CharSequence[] entryValuesArray =
                new CharSequence[entryValues.size()];
        entryValues.toArray(entryValuesArray);
        // ListPreference pairs entries with entry values by index, so the two lists have to line
        // up position by position.
        preference.setEntryValues(entryValuesArray);
        super.onPostExecute(value);
    }
}
