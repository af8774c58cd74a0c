/*
 * When the format dialog closes on a choice, shows a progress dialog and starts an export task for
 * the chosen entry value. The task reports back through a listener that calls onExportDone with a
 * count or onExportFailed. Both callbacks drop the stored dialog reference and show a toast; the
 * success text is pluralised by the count.
 */
package com.lorvirel.playerprolegacy.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.music.ExportRatingsTask;

/**
 * Lists the export formats (its entry values, e.g. "songbird" or "itunes"); picking one exports
 * the music statistics in that format, with a progress dialog and a result toast.
 */
public class ExportMusicStatsPreference extends ListPreference {
    ProgressDialog progressDialog;
    String messageFormat;

    public ExportMusicStatsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.messageFormat = context.getString(R.string.export_stats_progress);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The super call stores the clicked entry first, so getValue() below already holds the
        // format just picked; it is null only when no value was ever set.
        super.onDialogClosed(positiveResult);
        if (positiveResult && getValue() != null) {
            // The dialog is indeterminate and can't be cancelled, so it stays up while the export
            // runs; its message starts with a count of "0".
            this.progressDialog = ProgressDialog.show(getContext(), "", String.format(this.messageFormat, "0"), true, false);
            new ExportRatingsTask(getContext(), getValue(), new ExportStatsListener(this, (byte) 0)).execute();
        }
    }

    static void onExportDone(ExportMusicStatsPreference preference, Integer count) {
        preference.progressDialog = null;
        Context context = preference.getContext();
        Toast.makeText(context, context.getResources().getQuantityString(R.plurals.export_stats_success,
                count.intValue(), count), Toast.LENGTH_SHORT).show();
    }

    static void onExportFailed(ExportMusicStatsPreference preference) {
        preference.progressDialog = null;
        Toast.makeText(preference.getContext(), R.string.export_stats_failure, Toast.LENGTH_SHORT).show();
    }
}
