/*
 * Stays running only to keep two exported receivers registered: one for wired headset plugs, and
 * one for Bluetooth ACL connects and A2DP connection changes. Settings are read once, on creation,
 * into the playback field. The handler carries the delayed Bluetooth checks; they are cleared, and
 * the receivers unregistered, in onDestroy. Returning START_STICKY brings the service back, with
 * its receivers, after the system kills it.
 */
package com.lorvirel.playerprolegacy;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

/**
 * Small service that waits, while the player is not running, for a headset to be plugged in or
 * a Bluetooth headset to connect, and then starts playback as the headset settings ask.
 */
public class HeadsetMicroService extends Service {
    PlayerProSettings playback;
    private final HeadsetHandler handler = new HeadsetHandler(this);
    private TelephonyReceiver headsetReceiver;
    private GenreCursorAdapter bluetoothReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        playback = PlayerProSettings.createImmediate(this);
        headsetReceiver = new TelephonyReceiver(this);
        bluetoothReceiver = new GenreCursorAdapter(this);
        IntentFilter bluetoothFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetoothFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG),
                Context.RECEIVER_EXPORTED);
        registerReceiver(bluetoothReceiver, bluetoothFilter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(bluetoothReceiver);
        // Drops a waiting Bluetooth check so it cannot run after the service is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: the system restarts the service after killing it, so the receivers are
        // registered again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Polls, once a second, until Bluetooth audio is routed, then starts playback. */
    void checkBluetoothAudio(Context context) {
        // Each call cancels the earlier check, so a burst of Bluetooth broadcasts leads to a
        // single check one second after the last.
        handler.removeCallbacksAndMessages(null);
        handler.sendMessageDelayed(handler.obtainMessage(0, context), 1000);
    }

    static void startPlayback(Context context) {
        // Uses the same command path as a media button; startService also creates the playback
        // service if it is not running.
        MediaButtonIntentReceiver.sendCommand(context, "play");
    }
}
