/*
 * Polls the keyguard every 500 ms after a screen-off, so the lock screen is launched once the
 * keyguard has locked. It reads and writes lockPending, screenOn and pollCount on the
 * LockScreenService it was given.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.content.Context;

final class KeyguardWatchThread extends Thread {
    final LockScreenService service;
    
    KeyguardWatchThread(LockScreenService service) {
        this.service = service;
    }
    
    @Override
    public final void run() {
        Context context = service.getApplicationContext();
        
        // Each pass: if lockPending was cleared it stops; after 20 unlocked polls (about 10
        // seconds) it resets the count, clears lockPending and gives up; once locked it clears
        // screenOn and launches the lock screen, which also ends the loop below.
        for (;;) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            
            int pollCount = service.pollCount;
            if (service.lockPending) {
                if (service.pollCount == 20) {
                    service.pollCount = 0;
                    service.lockPending = false;
                    break;
                }
                KeyguardHelper.initialize(context);
                boolean isLocked = KeyguardHelper.isLocked();
                if (isLocked) {
                    service.screenOn = false;
                    service.pollCount = 0;
                    LockScreenService.showLockScreen(context);
                } else {
                    service.pollCount++;
                }
            } else {
                service.pollCount = 0;
                break;
            }
            
            // Polling continues only while screenOn and lockPending are both still set.
            if (service.screenOn && service.lockPending) {
                continue;
            } else {
                break;
            }
        }
    }
}
