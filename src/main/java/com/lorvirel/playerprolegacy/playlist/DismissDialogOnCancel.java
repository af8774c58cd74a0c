/*
 * When the dialog is cancelled, removes dialog 79 from the browser's managed dialogs so the next
 * showing builds it anew.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.content.DialogInterface;

final class DismissDialogOnCancel implements DialogInterface.OnCancelListener {

    final PlaylistBrowserActivity browser;

    DismissDialogOnCancel(PlaylistBrowserActivity activity) {
        this.browser = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        browser.removeDialog(79);
    }

}
