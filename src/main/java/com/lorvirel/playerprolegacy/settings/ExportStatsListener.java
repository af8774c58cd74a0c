package com.lorvirel.playerprolegacy.settings;

import com.lorvirel.playerprolegacy.ArtworkUpdateListener;

/**
 * An implementation of ArtworkUpdateListener that shows the progress of a music stats export in the preference's
 * progress dialog and reports its result.
 */
/* package */
final class ExportStatsListener implements ArtworkUpdateListener {
    final ExportMusicStatsPreference preference;

    /**
     * The constructor.
     * @param parent The ExportMusicStatsPreference instance that will receive results and instantiates this listener.
     */
    private ExportStatsListener(final ExportMusicStatsPreference parent) {
        this.preference = parent;
    }

    @Override
    public final void onComplete(final Object results) {
        // A null result means the export failed; otherwise it is the exported count.
        final Integer resultCount = (Integer)results;
        if (this.preference.progressDialog != null) {
            this.preference.progressDialog.dismiss();
        }
        if (resultCount != null) {
            ExportMusicStatsPreference.onExportDone(this.preference, resultCount);
        } else {
            ExportMusicStatsPreference.onExportFailed(this.preference);
        }
    }

    @Override
    public final void onProgress(final Object[] progress) {
        // Only the first progress value is shown, formatted into the preference's message; empty
        // or missing progress leaves the message as it is.
        final Integer[] values = (Integer[])progress;
        if (this.preference.progressDialog != null) {
            if (values != null && values.length > 0) {
                this.preference.progressDialog.setMessage(String.format(this.preference.messageFormat, new Object[] {
                    String.valueOf(values[0])
                }));
            }
        }
    }

    /**
     * The constructor.
     * @param parent The ExportMusicStatsPreference instance that will receive results and instantiates this listener.
     */
    /* package */
    ExportStatsListener(final ExportMusicStatsPreference parent, final byte nullParameter) {
        this(parent);
    }
}
