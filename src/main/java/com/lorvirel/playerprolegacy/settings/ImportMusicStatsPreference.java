/*
 * On a confirmed dialog, shows a progress dialog and starts an import task whose listener calls
 * back onImportDone with a count or onImportFailed. Either callback drops the stored dialog
 * reference and shows a toast, the success text chosen by the plural rules for the count.
 */
package com.lorvirel.playerprolegacy.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.music.ImportRatingsTask;

/**
 * Asks for confirmation, then imports the music statistics file found in the stats folder, with a
 * progress dialog and a result toast.
 */
public class ImportMusicStatsPreference extends DialogPreference {
    ProgressDialog progressDialog;
    String messageFormat;

    public ImportMusicStatsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.messageFormat = context.getString(R.string.import_stats_progress);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // The dialog is indeterminate and can't be cancelled, so it stays up until the task
            // reports; its message begins with a count of "0".
            this.progressDialog = ProgressDialog.show(getContext(), "", String.format(this.messageFormat, "0"), true, false);
            new ImportRatingsTask(getContext(), new ImportStatsListener(this, (byte) 0)).execute();
        }
    }

    static void onImportDone(ImportMusicStatsPreference preference, Integer count) {
        preference.progressDialog = null;
        Context context = preference.getContext();
        // count is passed twice: once to pick the plural form and once as the format argument, so
        // a count of 1 picks the singular text.
        Toast.makeText(context, context.getResources().getQuantityString(R.plurals.import_stats_success,
                count.intValue(), count), Toast.LENGTH_SHORT).show();
    }

    static void onImportFailed(ImportMusicStatsPreference preference) {
        preference.progressDialog = null;
        Toast.makeText(preference.getContext(), R.string.import_stats_failure, Toast.LENGTH_SHORT).show();
    }
}
