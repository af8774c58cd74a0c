/*
 * Handles the outcome of an album-art save. It closes the activity's save progress dialog if one
 * is showing. On a true result it posts message 11118 to the activity's album-art handler,
 * carrying an Intent with the selected album ID.
 */
package com.lorvirel.playerprolegacy.folder;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * Result handler for the task that saves the album art.
 */
final class AlbumSaveCallback implements ResultCallback
{
    final FolderBrowserActivity activity;

    AlbumSaveCallback(FolderBrowserActivity currentActivity)
    {
        activity = currentActivity;
    }

    @Override
    public final void onResult(Object result)
    {
        Boolean saveOk = (Boolean) result;
        if (activity.saveProgressDialog != null)
        {
            activity.saveProgressDialog.dismiss();
        }

        // A null result counts as false, so no refresh message is sent.
        if (saveOk != null && saveOk.booleanValue())
        {
            // Signal the UI to refresh.
            Intent intent = new Intent();
            intent.putExtra("albumid", activity.selectedAlbumId);
            Message msg = activity.albumArtHandler.obtainMessage(11118);
            msg.obj = intent;
            activity.albumArtHandler.sendMessage(msg);
        }
    }
}
