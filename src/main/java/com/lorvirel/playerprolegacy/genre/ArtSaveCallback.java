/*
 * Forwards the Boolean outcome of saving the chosen genre picture to the picker's static handler.
 * setActivity swaps in the picker that is attached now; while it is null, the outcome is ignored.
 */
package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * Hands the result of saving the chosen genre picture to the picker attached at that moment, if any.
 */
final class ArtSaveCallback implements ResultCallback {
    private GenreArtPickerActivity activity;

    ArtSaveCallback(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    public final void setActivity(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        if (activity != null) {
            GenreArtPickerActivity.onSaveComplete(activity, (Boolean) result);
        }
    }
}
