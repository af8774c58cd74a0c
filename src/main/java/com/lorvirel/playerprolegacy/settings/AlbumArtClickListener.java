/*
 * Starts an album art scan when its preference is clicked. The scan is limited to the music folder
 * when that setting is on, and it gets a result listener that reads this object's activity and
 * resources to report the count.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.res.Resources;
import android.preference.Preference;

import com.lorvirel.playerprolegacy.artwork.AlbumArtScanTask;

/* package */
final class AlbumArtClickListener implements Preference.OnPreferenceClickListener {
    final PlayerProSettingsActivity activity;

    final Resources resources;

    /* package */
    AlbumArtClickListener(final PlayerProSettingsActivity activity, final Resources resources) {
        this.activity = activity;
        this.resources = resources;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        // A null path (the whole library) is passed unless the music folder restricts it.
        final String path = this.activity.settingsStore.isMusicFolderActivated() ? this.activity.settingsStore
                .getMusicFolder() : null;
        // The task runs asynchronously, so this method returns at once and the outcome arrives
        // later through AlbumArtResultListener.
        new AlbumArtScanTask(this.activity.getApplicationContext(), path, new AlbumArtResultListener(this)).execute();
        // Returning false marks the click as not handled by this listener.
        return false;
    }
}
