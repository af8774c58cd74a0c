/*
 * Callback passed to the playback service's registerCallback by ServiceConnectionWrapper. When
 * onServiceReady fires, it replays the saved component name and binder to the wrapper's delegate.
 */
package com.lorvirel.playerprolegacy;

import android.content.ComponentName;
import android.os.IBinder;

final class ServiceConnectedTask extends
		ServiceReadyCallbackStub {
	final ServiceConnectionWrapper outer;
	final ComponentName name;
	final IBinder binder;
	
	ServiceConnectedTask(
			ServiceConnectionWrapper outer,
			ComponentName name, IBinder binder) {
		this.outer = outer;
		this.name = name;
		this.binder = binder;
	}
	
	@Override
	public final void onServiceReady() {
		// The delegate is read from the wrapper when this fires, so a delegate replaced in the
		// meantime is the one told.
		outer.delegate.onServiceConnected(
				name, binder);						
	}
}
