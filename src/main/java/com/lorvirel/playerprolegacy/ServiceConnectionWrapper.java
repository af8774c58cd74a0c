package com.lorvirel.playerprolegacy;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Publishes the service to MusicUtils, then tells the delegate once the service reports ready.
 */
final class ServiceConnectionWrapper implements ServiceConnection {
	ServiceConnection delegate;

	ServiceConnectionWrapper(ServiceConnection delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		MusicUtils.service = MediaPlaybackServiceStub.asInterface(service);
		MusicUtils.initService();
		if (delegate != null) {
            try {
                // While the service is not ready yet, it keeps the callback and the delegate is
                // told when it fires; a ready service answers false and the delegate is told now.
                boolean deferred = MusicUtils.service.registerCallback(
                		new ServiceConnectedTask(this, name, service));
                if (!deferred) {
	            	delegate.onServiceConnected(name, service);
                }
            } catch (Exception e) {
            	Log.e("MusicUtils", "Failed to connect to service: ", e);
            }
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		if (delegate != null) {
			delegate.onServiceDisconnected(name);
		}
		// The delegate sees the disconnect before the shared service reference is cleared.
		MusicUtils.service = null;
	}
}
