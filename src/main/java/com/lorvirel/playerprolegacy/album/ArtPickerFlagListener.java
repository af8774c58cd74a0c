/*
 * Forwards a Boolean result to the picker's page-loaded handler; setActivity can replace the
 * activity or clear it to null, and results arriving while it is null are dropped.
 */
package com.lorvirel.playerprolegacy.album;

import com.lorvirel.playerprolegacy.ResultCallback;

final class ArtPickerFlagListener implements ResultCallback {
    private AlbumArtPickerActivity activity;

    public ArtPickerFlagListener(AlbumArtPickerActivity albumartpickeractivity) {
        activity = albumartpickeractivity;
    }

    public final void setActivity(AlbumArtPickerActivity albumartpickeractivity) {
        activity = albumartpickeractivity;
    }

    @Override
    public final void onResult(Object obj) {
        Boolean flag = (Boolean) obj;
        if (activity != null)
            AlbumArtPickerActivity.onPageLoaded(activity, flag);
    }
}
