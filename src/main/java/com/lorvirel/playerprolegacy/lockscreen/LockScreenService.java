/*
 * Drives the lock screen from the screen and call hooks of MediatorService. A screen-off outside
 * any call sets lockPending and starts a KeyguardWatchThread, which launches LockScreenActivity
 * once the keyguard locks. screenOn is cleared when that launch happens or a call starts while it
 * is set, and set again on a screen-on with a lock pending or on a call ending with the display
 * on. A CPU wake lock and the static handler exist from onStarted until onDestroy.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

public class LockScreenService extends MediatorService {
    /**
     * Static so setState can be called from other classes. It is null before onStarted and
     * after onDestroy, and messages posted then are dropped.
     */
    private static Handler handler;
    
    /**
     * These three fields are also read and written by KeyguardWatchThread; pollCount counts its
     * unlocked polls.
     */
    boolean screenOn = true;
    boolean lockPending = false;
    int pollCount = 0;
    
    /**
     * Posts the code to the LockScreenHandler; it does nothing before onStarted or after
     * onDestroy.
     */
    public static void setState(int message) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, message));
        }
    }

    /**
     * With true it clears lockPending; with false it sets screenOn.
     */
    void setLockScreenVisible(boolean clearLockPending) {
        if (clearLockPending) {
            if (lockPending) {
                lockPending = false;
            }
        } else if (!screenOn) {
            screenOn = true;
        }
    }

    static void showLockScreen(Context context) {
        // Open system dialogs are closed before the lock screen activity starts.
        context.sendBroadcast(
            new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        
        Intent intent = new Intent(context, LockScreenActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; NO_USER_ACTION
        // stops the paused activity getting onUserLeaveHint.
        intent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }
    
    @Override
    public final void onStarted() {
        // setState works only from here on.
        handler = new LockScreenHandler(this);
        WakeLockHelper.acquireCpuLock(getApplicationContext());
    }

    @Override
    public final void onScreenOn() {
        // The setting is written only when screenOn was cleared.
        if (!screenOn) {
            PlayerProSettings
                .createImmediate(this)
                .setScreenOn(true);
        }
        if (lockPending) {
            lockPending = false;
            if (!screenOn) {
                screenOn = true;
            }
        }
    }

    @Override
    public final void onScreenOff() {
        PlayerProSettings
            .createImmediate(this)
            .setScreenOn(false);
        // The lock check starts only with no call ringing or connected and screenOn still set.
        if (!ringing && !callConnected && screenOn) {
            lockPending = true;
            new KeyguardWatchThread(this).start();
        }
    }
    
    @Override
    public final void onCallStart() {
        // If screenOn is already cleared a CALL_START broadcast goes out; otherwise screenOn is
        // only cleared.
        if (!screenOn) {
            Intent intent =
                new Intent("com.lorvirel.playerprolegacy.lockscreen.lifecycle.CALL_START");
            getApplicationContext().sendBroadcast(intent);
        } else {
            screenOn = false;
        }
    }
    
    @Override
    public final void onCallEnd() {
        Context context = getApplicationContext();

        KeyguardHelper.initialize(context);
        boolean isLocked = KeyguardHelper.isLocked();
        
        boolean isScreenOn;
        // PowerManager.isScreenOn arrived with API level 7, so older systems are treated as screen
        // on.
        if (Integer.parseInt(Build.VERSION.SDK) < 7) {
            isScreenOn = true;
        } else {
            PowerManager pm =
                (PowerManager)getApplicationContext()
                    .getSystemService(POWER_SERVICE);
            isScreenOn = pm.isScreenOn();
        }
        // Display off after the call: the lock screen is launched directly, without a watch
        // thread.
        if (!isScreenOn) {
            lockPending = true;
            showLockScreen(context);
        } else {
            screenOn = true;
            // Display on and keyguard locked: DismissActivity is started to dismiss the keyguard,
            // and NO_HISTORY keeps it out of the back stack.
            if (isLocked) {
                context.getSystemService(Context.POWER_SERVICE);
                Intent intent =
                    new Intent(context, DismissActivity.class);
                intent.setFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                context.startActivity(intent);
            }
        }
    }
    
    @Override
    public final void onCallPending() {
        Intent intent =
            new Intent("com.lorvirel.playerprolegacy.lockscreen.lifecycle.CALL_PENDING");
        getApplicationContext().sendBroadcast(intent);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Later setState calls are dropped.
        handler = null;
        WakeLockHelper.releaseCpuLock();
        
        // A CALL_START broadcast is sent if screenOn is cleared at shutdown.
        if (!screenOn) {
            Intent intent =
                new Intent("com.lorvirel.playerprolegacy.lockscreen.lifecycle.CALL_START");
            getApplicationContext().sendBroadcast(intent);
        }
    }
}
