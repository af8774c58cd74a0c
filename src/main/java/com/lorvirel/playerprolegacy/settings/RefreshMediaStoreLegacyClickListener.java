/*
 * On a click, broadcasts a media-mounted intent whose data is a file link to the external storage
 * root, then shows a toast and reports the click as handled.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.R;

/**
 * Below KitKat, asks the media scanner to scan the external storage again by announcing it as
 * mounted.
 */
/* package */
final class RefreshMediaStoreLegacyClickListener implements Preference.OnPreferenceClickListener {
    final PlayerProSettingsActivity activity;

    /* package */
    RefreshMediaStoreLegacyClickListener(final PlayerProSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        this.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        Toast.makeText(this.activity, R.string.trigger_refresh_mediastore_toast, Toast.LENGTH_SHORT).show();
        return true;
    }
}
