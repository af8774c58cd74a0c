package com.lorvirel.playerprolegacy.settings;

import com.lorvirel.playerprolegacy.ArtworkUpdateListener;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;

/**
 * An implementation of ArtworkUpdateListener that reports the result of deleting artwork to a DeleteArtPreference
 * and clears the matching artwork caches.
 */
/* package */final class DeleteArtListener implements ArtworkUpdateListener {
    final DeleteArtPreference preference;

    /**
     * The constructor.
     * @param parent The DeleteArtPreference instance that will receive results and instantiates this listener.
     */
    private DeleteArtListener(final DeleteArtPreference parent) {
        this.preference = parent;
    }

    @Override
    public final void onComplete(final Object results) {
        // A null result means the delete failed; any other value is the number of items deleted.
        final Integer resultCount = (Integer)results;
        if (this.preference.progressDialog != null) {
            this.preference.progressDialog.dismiss();
            DeleteArtPreference.clearProgress(this.preference);
        }
        if (resultCount != null) {
            // Only one cache group is cleared, chosen by the first set flag in this order.
            if (this.preference.clearLargeArt) {
                ArtworkCache.clearLargeAndSquare();
            } else if (this.preference.clearFolderArt) {
                ArtworkCache.clearGenreAndFolder();
            } else if (this.preference.clearIdArt) {
                ArtworkCache.clearIdCaches();
            }
            DeleteArtPreference.onDeleted(this.preference, resultCount);
        } else {
            DeleteArtPreference.onDeleteFailed(this.preference);
        }
    }

    @Override
    public final void onProgress(final Object[] progress) {
        // No progress is shown while deleting.
    }

    /**
     * @param parent The DeleteArtPreference instance that will receive results and instantiates this listener.
     */
    /* package */
    DeleteArtListener(final DeleteArtPreference parent, final byte nullParameter) {
        this(parent);
    }
}
