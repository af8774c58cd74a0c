/*
 * Sends message 0 at creation to start the handler's polling. onDestroy removes every pending
 * message 0, so no poll is left queued for a destroyed screen.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

/**
 * Waits for the media library to answer (PlaylistScanHandler asks every 3 s), then returns
 * RESULT_OK; it closes without a result when the storage goes away.
 */
public class ScanningProgress extends Activity {

    private final Handler handler = new PlaylistScanHandler(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scanning);
        // This first message is sent at once; any later ones are scheduled by the handler itself.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {
        handler.removeMessages(0);
        super.onDestroy();
    }
}
