/*
 * Routes the finished artist info lookup to whichever info screen is attached at that moment.
 */
package com.lorvirel.playerprolegacy.artist;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkSet;

/**
 * Hands the artist info lookup's result to the screen attached at that moment, if any.
 */
final class ArtistInfoCallback implements ResultCallback {
    private ArtistGetInfoActivity activity;

    ArtistInfoCallback(ArtistGetInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Called with the new screen after a configuration change, or with null so that a result
     * arriving while no screen is attached is dropped.
     */
    public final void setActivity(ArtistGetInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        ArtworkSet set = (ArtworkSet) result;
        if (activity != null) {
            // The holder's callback is cleared before showInfo, so the holder no longer reports a
            // pending lookup.
            activity.holder.callback = null;
            activity.showInfo(set);
        }
    }
}
