/*
 * Forwards a Boolean result to the picker's save-complete handler; setActivity can swap or clear
 * the activity, and a result arriving with no activity is dropped.
 */
package com.lorvirel.playerprolegacy.album;

import com.lorvirel.playerprolegacy.ResultCallback;

final class ArtPickerToggleListener implements ResultCallback {
    private AlbumArtPickerActivity activity;

    public ArtPickerToggleListener(AlbumArtPickerActivity albumartpickeractivity) {
        activity = albumartpickeractivity;
    }

    public final void setActivity(AlbumArtPickerActivity albumartpickeractivity) {
        activity = albumartpickeractivity;
    }

    @Override
    public final void onResult(Object obj) {
        Boolean flag = (Boolean) obj;
        if (activity != null)
            AlbumArtPickerActivity.onSaveComplete(activity, flag);
    }
}
