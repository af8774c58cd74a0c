/*
 * Shows a window without a title bar and with FLAG_DISMISS_KEYGUARD, and registers a
 * UserPresentReceiver for ACTION_USER_PRESENT in onCreate. In onDestroy it releases
 * WakeLockHelper's dim-screen lock and unregisters the receiver, pairing the registration made in
 * onCreate.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.lorvirel.playerprolegacy.R;

public class DismissActivity extends Activity {
    
    boolean userPresent = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to come before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        
        setContentView(LayoutInflater.from(this).inflate(
            R.layout.dismisslayout, null));

        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        registerReceiver(userPresentReceiver, filter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        WakeLockHelper.releaseDimScreenLock();
        unregisterReceiver(userPresentReceiver);
    }
    
    private BroadcastReceiver userPresentReceiver = new UserPresentReceiver(this);
}
