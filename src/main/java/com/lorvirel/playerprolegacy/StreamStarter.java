/*
 * Binding to the playback service at creation hands control to StreamServiceConnection, which is
 * given this activity. onDestroy unregisters the receiver, tolerating one that was never
 * registered, and releases the service token.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Opens a stream (ACTION_VIEW of an http address): the playback service opens it, then the player
 * screen shows it; a stream that fails to open is told and the screen closes.
 */
public class StreamStarter extends Activity {

    /**
     * Shared with the rest of the package, so it can be registered once the service is reached
     * rather than here.
     */
    final StreamStarterReceiver receiver = new StreamStarterReceiver(this);
    private ContextHolder serviceToken;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.streamstarter);
        serviceToken = MusicUtils.bindToService(this, new StreamServiceConnection(this));
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // The service was never reached, so the receiver was never registered.
        }
        // The binding is released after the receiver, whatever state the stream reached.
        MusicUtils.unbindFromService(serviceToken);
        super.onDestroy();
    }
}
