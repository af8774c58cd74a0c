/*
 * Pairs a command string with the Context that MediaButtonHandler uses to start the matching
 * service or activity.
 */
package com.lorvirel.playerprolegacy;

import android.content.Context;

final class MediaCommand {
    public String command;
    public Context context;

    public MediaCommand(Context context, String command) {
        this.context = context;
        this.command = command;
    }
}
