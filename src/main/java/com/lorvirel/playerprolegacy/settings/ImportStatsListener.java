package com.lorvirel.playerprolegacy.settings;

import com.lorvirel.playerprolegacy.ArtworkUpdateListener;

/**
 * An implementation of ArtworkUpdateListener that shows the progress of a music stats import in the preference's
 * progress dialog and reports its result.
 */
/* package */
final class ImportStatsListener implements ArtworkUpdateListener {
    final ImportMusicStatsPreference preference;

    /**
     * The constructor.
     * @param parent The ImportMusicStatsPreference instance that will receive results and instantiates this listener.
     */
    private ImportStatsListener(final ImportMusicStatsPreference parent) {
        this.preference = parent;
    }

    @Override
    public final void onComplete(final Object results) {
        final Integer resultCount = (Integer)results;
        if (this.preference.progressDialog != null) {
            // Any exception from dismissing the dialog is swallowed so the import result is still
            // reported.
            try {
                this.preference.progressDialog.dismiss();
            } catch (final Exception ex) {
                // Do nothing
            }
        }
        if (resultCount != null) {
            ImportMusicStatsPreference.onImportDone(this.preference, resultCount);
        } else {
            ImportMusicStatsPreference.onImportFailed(this.preference);
        }
    }

    @Override
    public final void onProgress(final Object[] progress) {
        // Only the first progress value is shown; empty or missing progress leaves the message
        // unchanged.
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
     * @param parent The ImportMusicStatsPreference instance that will receive results and instantiates this listener.
     */
    /* package */
    ImportStatsListener(final ImportMusicStatsPreference parent, final byte nullParameter) {
        this(parent);
    }
}
