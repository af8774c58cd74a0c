/*
 * Dialog button listener that cancels the dialog it is attached to, whichever button was pressed.
 */
package com.lorvirel.playerprolegacy.widget;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final MediaAppWidgetConfigureBase configure;

    CancelDialogClickListener(MediaAppWidgetConfigureBase parent) {
        configure = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() is used rather than dismiss(), so any cancel listener set on the dialog also
        // runs.
        dialog.cancel();
    }
}
