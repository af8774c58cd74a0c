/*
 * Callback that receives one integer progress value per call.
 */
package com.lorvirel.playerprolegacy.playlist;

public interface ProgressListener {
    public abstract void onProgress(int i);
}
