/*
 * Calls AudioManager's register and unregister remote-control-client methods through reflection,
 * so this class loads even where they are absent. The static block resolves both methods once. The
 * available flag gates every later call, and call-time failures are logged instead of thrown.
 */
package com.lorvirel.playerprolegacy;

import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;

public class RemoteControlHelper {
	private static Method registerMethod, unregisterMethod;
	private static boolean available;
	static {
		// Stays false unless both lookups succeed; then both public methods do nothing.
		available = false;
        try {
        	// Supplies the parameter type that both getMethod lookups need.
        	Class<?> cls = RemoteControlClientCompat.classFor(RemoteControlHelper.class.getClassLoader());
            registerMethod = AudioManager.class.getMethod("registerRemoteControlClient", new Class[] {cls});
            unregisterMethod = AudioManager.class.getMethod("unregisterRemoteControlClient", new Class[] {cls});

            available = true;
        } catch (ClassNotFoundException ex) {
        } catch (NoSuchMethodException ex) {
        } catch (IllegalArgumentException ex) {
		} catch (SecurityException ex) {
		}
	}
    // Remote control
    // Uses reflection so the methods are only called where the API exists.
    public static void registerRemoteControl(AudioManager audioManager, RemoteControlClientCompat remoteControlClientCompat) {
    	if (available) {
            try {
                // The wrapped client from getClient is the only argument; errors raised by the
                // invoked method arrive wrapped and are logged as well.
                registerMethod.invoke(audioManager, new Object[] {remoteControlClientCompat.getClient()});
            } catch (Exception e) {
                Log.e("RemoteControlHelper", e.getMessage(), e);
            }
        }
    }

    /**
     * Same gating and logging as registration, with the unregister method.
     */
    public static void unregisterRemoteControl(AudioManager audioManager, RemoteControlClientCompat remoteControlClientCompat) {
    	if (available) {
            try {
                unregisterMethod.invoke(audioManager, new Object[] {remoteControlClientCompat.getClient()});
            } catch (Exception e) {
                Log.e("RemoteControlHelper", e.getMessage(), e);
            }
        }
    }
}
