/*
 * On any button click, removes dialog 79 from the browser's managed dialogs, whichever button was
 * pressed.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.content.DialogInterface;

final class DismissDialogOnClick implements DialogInterface.OnClickListener {

    final PlaylistBrowserActivity browser;

    DismissDialogOnClick(PlaylistBrowserActivity activity) {
        this.browser = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        browser.removeDialog(79);
    }
}
