/*
 * Tells the mediator service through onScreenOff each time the screen turns off.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears ACTION_SCREEN_OFF for the mediator service.
 */
final class ScreenOffReceiver extends BroadcastReceiver {
    /**
     * Held so the broadcast can be passed on.
     */
    final MediatorService service;

    ScreenOffReceiver(MediatorService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        service.onScreenOff();
    }
}
