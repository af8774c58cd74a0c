/*
 * Holds at most one dim-screen and one partial (CPU) wake lock in static fields. The acquire
 * methods do nothing while their lock is held, and the release methods release it and clear the
 * field; all four are synchronized on the class. LockScreenService holds the CPU lock from
 * onStarted to onDestroy, and DismissActivity releases the dim lock when destroyed.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.content.Context;
import android.os.PowerManager;

public final class WakeLockHelper {
    private static PowerManager.WakeLock dimScreenLock = null;
    private static PowerManager.WakeLock cpuLock = null;
    
    public static synchronized void releaseDimScreenLock() {
        if (dimScreenLock != null) {
            dimScreenLock.release();
            dimScreenLock = null;
        }
    }
    
    public static synchronized void acquireDimScreenLock(Context context) {
        PowerManager pm =
            (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if (dimScreenLock == null) {
            dimScreenLock =
                pm.newWakeLock(
                    PowerManager.ON_AFTER_RELEASE |
                    PowerManager.SCREEN_DIM_WAKE_LOCK, "acquire");
            // Not reference-counted, so the one release call frees it however the acquires were
            // counted.
            dimScreenLock.setReferenceCounted(false);
            dimScreenLock.acquire();
        }
    }
    
    public static synchronized void releaseCpuLock() {
        if (cpuLock != null) {
            cpuLock.release();
            cpuLock = null;
        }
    }
    
    public static synchronized void acquireCpuLock(Context context) {
        PowerManager pm =
            (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if (cpuLock == null) {
            // A partial wake lock keeps the CPU running while the screen is off.
            cpuLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myLock");
            cpuLock.acquire();
        }
    }
}
