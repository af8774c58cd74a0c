/*
 * Runnable that calls start on the given activity's artistArtWorker when it runs.
 */
package com.lorvirel.playerprolegacy.lockscreen;

final class LayoutPostTask implements Runnable {
    final LockScreenActivity activity;
    
    LayoutPostTask(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.artistArtWorker.start();
    }
}
