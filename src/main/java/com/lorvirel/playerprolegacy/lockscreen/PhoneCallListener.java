/*
 * Maps telephony call states onto MediatorService hooks and flags. phoneState holds the previous
 * state, which decides what an IDLE report means: the first report, the end of ringing, or the end
 * of a call.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PhoneCallListener extends PhoneStateListener {
    final MediatorService service;
    
    PhoneCallListener(MediatorService service) {
        this.service = service;
    }
    
    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // callConnected is set only for an off-hook that follows idle directly; answering a
            // ringing call leaves it false.
            if (service.phoneState == TelephonyManager.CALL_STATE_IDLE) {
                service.callConnected = true;
            }
            service.onCallStart();
        } else if (state == TelephonyManager.CALL_STATE_RINGING) {
            service.ringing = true;
            service.onCallPending();
        } else if (service.phoneState == 42) {
            // Just the initialization. Do nothing.
        } else if (service.phoneState == TelephonyManager.CALL_STATE_RINGING) {
            service.ringing = false;
            MediatorService.onRingingEnded();
        } else {
            service.onCallEnd();
            service.ringing = false;
            service.callConnected = false;
        }
        
        // Stored last, so the next report compares against this one.
        service.phoneState = state;
    }
}
