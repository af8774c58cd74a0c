/*
 * Forwards the Boolean outcome of loading another page of genre art to the picker's static
 * handler. setActivity can rebind the callback to a new picker, or to null, in which case the
 * outcome is ignored.
 */
package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * Hands the result of loading a further page of genre art to the picker attached at that moment, if any.
 */
final class ArtFetchCallback implements ResultCallback {
    private GenreArtPickerActivity activity;

    ArtFetchCallback(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    public final void setActivity(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        if (activity != null) {
            GenreArtPickerActivity.onFetchComplete(activity, (Boolean) result);
        }
    }
}
