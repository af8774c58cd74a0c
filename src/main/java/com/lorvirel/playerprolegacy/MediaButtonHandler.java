/*
 * Acts on media-button messages: message.what selects the action, and message.obj carries a
 * MediaCommand for what 1 or a plain Context for what 2 to 4. Each case first checks
 * MediaButtonIntentReceiver.cancelled, so once that static flag is set, the message's work is
 * dropped. Service commands go out as startService intents with the musicservicecommand action and
 * a command extra.
 */
package com.lorvirel.playerprolegacy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class MediaButtonHandler extends Handler {

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {

            case 1:
                if (!MediaButtonIntentReceiver.cancelled) {
                    // For what 1, obj must be a MediaCommand; any other type makes this cast fail.
                    MediaCommand cmd = (MediaCommand)message.obj;
                    // next and partyshuffle become service commands whose command extra is the
                    // same string.
                    if ("next".equals(cmd.command)) {
                        Intent i = new Intent(cmd.context, MediaPlaybackService.class);
                        i.setAction("com.lorvirel.playerprolegacy.musicservicecommand");
                        i.putExtra("command", "next");
                        cmd.context.startService(i);
                    } else if ("partyshuffle".equals(cmd.command)) {
                        Intent i = new Intent(cmd.context, MediaPlaybackService.class);
                        i.setAction("com.lorvirel.playerprolegacy.musicservicecommand");
                        i.putExtra("command", "partyshuffle");
                        cmd.context.startService(i);
                    } else if ("openml".equals(cmd.command)) {
                        Intent intent = new Intent();
                        intent.setClass(cmd.context, MusicBrowserActivity.class);
                        // NEW_TASK is required when starting an activity from a non-activity
                        // context. CLEAR_TOP brings an existing MusicBrowserActivity forward by
                        // finishing the activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cmd.context.startActivity(intent);
                    }
                    // The wake lock is released for any command string, even one that matched no
                    // branch and started nothing. This case leaves the receiver's click state as
                    // it is.
                    MediaButtonIntentReceiver.releaseWakeLock();
                }
                break;

            case 2:
                if (!MediaButtonIntentReceiver.cancelled) {
                    // What 2 to 4 differ only in the command they send: next, togglepause or play.
                    Context context = (Context)message.obj;
                    Intent i = new Intent(context, MediaPlaybackService.class);
                    i.setAction("com.lorvirel.playerprolegacy.musicservicecommand");
                    i.putExtra("command", "next");
                    context.startService(i);
                    // After sending, click count, last click time and long-press state in the
                    // receiver are reset.
                    MediaButtonIntentReceiver.resetClickCount();
                    MediaButtonIntentReceiver.resetLastClickTime();
                    MediaButtonIntentReceiver.resetLongPress();
                    MediaButtonIntentReceiver.releaseWakeLock();
                }
                break;

            case 3:
                if (!MediaButtonIntentReceiver.cancelled) {
                    Context context = (Context)message.obj;
                    Intent i = new Intent(context, MediaPlaybackService.class);
                    i.setAction("com.lorvirel.playerprolegacy.musicservicecommand");
                    i.putExtra("command", "togglepause");
                    context.startService(i);
                    MediaButtonIntentReceiver.resetClickCount();
                    MediaButtonIntentReceiver.resetLastClickTime();
                    MediaButtonIntentReceiver.resetLongPress();
                    MediaButtonIntentReceiver.releaseWakeLock();
                }
                break;

            case 4:
                if (!MediaButtonIntentReceiver.cancelled) {
                    Context context = (Context)message.obj;
                    Intent i = new Intent(context, MediaPlaybackService.class);
                    i.setAction("com.lorvirel.playerprolegacy.musicservicecommand");
                    i.putExtra("command", "play");
                    context.startService(i);
                    MediaButtonIntentReceiver.resetClickCount();
                    MediaButtonIntentReceiver.resetLastClickTime();
                    MediaButtonIntentReceiver.resetLongPress();
                    MediaButtonIntentReceiver.releaseWakeLock();
                }
                break;

            // Any other what value is ignored.
            default:
                break;
        }
    }
}
