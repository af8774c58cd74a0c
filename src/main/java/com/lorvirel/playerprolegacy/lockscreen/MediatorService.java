/*
 * Sticky service base that turns screen on/off broadcasts and telephony call state changes into
 * overridable hooks, all no-ops here. The first onStartCommand registers both receivers and the
 * PhoneCallListener, then calls onStarted; later starts do nothing. onDestroy unregisters the
 * receivers and stops call state updates. PhoneCallListener keeps phoneState, ringing and
 * callConnected current for subclasses.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class MediatorService extends Service {
    /**
     * Guards the register and unregister calls so each happens once; unregistering a receiver that
     * is not registered throws.
     */
    protected boolean receiversRegistered = false;
    protected boolean paused = false;
    protected boolean initialized = false;

    // 42 marks that no call state has been reported yet.
    protected int phoneState = 42;
    protected boolean ringing = false;
    protected boolean callConnected = false;
    
    private TelephonyManager telephony = null;
    private PhoneStateListener phoneListener = new PhoneCallListener(this);
    
    private BroadcastReceiver screenOnReceiver = new ScreenOnReceiver(this);
    private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    public void onStarted() {
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (receiversRegistered) {
            unregisterReceiver(screenOnReceiver);
            unregisterReceiver(screenOffReceiver);
            receiversRegistered = false;
        }
        
        // LISTEN_NONE stops call state callbacks to the listener.
        if (telephony != null) {
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        
        // Makes every later start command a no-op apart from the return value.
        if (!initialized) {
            if (!receiversRegistered) {
                IntentFilter ifs =
                    new IntentFilter(Intent.ACTION_SCREEN_ON);
                IntentFilter iff =
                    new IntentFilter(Intent.ACTION_SCREEN_OFF);
                registerReceiver(screenOnReceiver, ifs);
                registerReceiver(screenOffReceiver, iff);
    
                receiversRegistered = true;
            }
    
            telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            assert(telephony != null);
            telephony.listen(phoneListener,
                PhoneStateListener.LISTEN_CALL_STATE);
            
            // onStarted runs after the receivers and call listener are attached.
            onStarted();
            initialized = true;
        }

        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    public void onScreenOn() {
    }

    public void onScreenOff() {
    }

    public void onCallStart() {
    }

    public void onCallEnd() {
    }

    public void onCallPending() {
    }
    
    public static void onRingingEnded() {
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
