/*
 * Broadcast receiver that redraws the configure activity's widget preview for every broadcast it
 * receives, ignoring the intent's action and extras.
 */
package com.lorvirel.playerprolegacy.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConfigUpdateReceiver extends BroadcastReceiver {
    final MediaAppWidgetConfigureBase configure;

    ConfigUpdateReceiver(MediaAppWidgetConfigureBase parent) {
        configure = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        configure.widgetPreview.refresh();
    }
}
