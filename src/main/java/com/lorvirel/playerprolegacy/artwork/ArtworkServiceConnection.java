/*
 * Routes artwork request Intents to ArtworkService. Once the binder has arrived, requests go
 * straight to handleIntent; until then each one starts the service with a copy of the request, and
 * the first such call also binds. All state is guarded by the instance lock, and after release
 * every request is dropped.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ArtworkServiceConnection implements ServiceConnection {
  private ArtworkService service;
  /**
   * Never reset, so a released connection cannot be used again.
   */
  private boolean released;
  private boolean bound;

  public ArtworkServiceConnection() {
  }

  public final void release(Context context) {
    synchronized (this) {
      if (bound) {
        // Unbinds only if bindService reported success, so a failed or skipped bind is never
        // undone.
        context.unbindService(this);
      }
      released = true;
    }
  }

  public final void dispatch(Context context, Intent intent) {
    synchronized (this) {
      if (!released) {
        if (service != null) {
          service.handleIntent(intent);
        } else {
          Intent serviceIntent = new Intent(context, ArtworkService.class);
          // fillIn copies the request's action, data and extras into an intent that already names
          // the service.
          serviceIntent.fillIn(intent, 0);
          context.startService(serviceIntent);
          if (!bound) {
            // Flags 0 does not create the service; the startService call above creates it, and the
            // bind only delivers the binder. bound records whether the bind succeeded.
            bound = context.bindService(new Intent(context,
                ArtworkService.class), this, 0);
          }
        }
      }
    }
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    synchronized (this) {
      // The binder is expected to be an ArtworkBinder from the same process.
      this.service = ((ArtworkBinder) service).service;
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    synchronized (this) {
      // Requests go back to the startService path until the service connects again.
      service = null;
    }
  }
}
