/*
 * Dialog button handler that closes the given activity, whichever dialog or button triggered it.
 */
package com.lorvirel.playerprolegacy.track;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {

    final SearchLyricsActivity activity;

    FinishClickListener(SearchLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
