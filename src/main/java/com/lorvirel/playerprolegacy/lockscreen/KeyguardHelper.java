/*
 * Caches the KeyguardManager in a static field and reports whether the keyguard is restricting
 * input. Until initialize has run, isLocked returns false. Both methods are synchronized on the
 * class.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;

public final class KeyguardHelper {
    private static KeyguardManager keyguardManager = null;
    private static KeyguardManager.KeyguardLock keyguardLock = null;
    
    public static synchronized void initialize(Context context) {
        if (keyguardManager == null) {
            keyguardManager =
                (KeyguardManager)
                    context.getSystemService(Context.KEYGUARD_SERVICE);
        }
    }

    public static synchronized boolean isLocked() {
        boolean isLocked = false;
        if (keyguardManager != null) {
            isLocked = keyguardManager.inKeyguardRestrictedInputMode();
        }
        return isLocked;
    }
}
