/*
 * View click listener that closes the configure activity when the attached view is clicked.
 */
package com.lorvirel.playerprolegacy.widget;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final MediaAppWidgetConfigureBase configure;

    FinishClickListener(MediaAppWidgetConfigureBase parent) {
        configure = parent;
    }

    @Override
    public void onClick(View v) {
        configure.finish();
    }
}
