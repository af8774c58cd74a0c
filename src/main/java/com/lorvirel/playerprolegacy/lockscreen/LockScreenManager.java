package com.lorvirel.playerprolegacy.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorvirel.playerprolegacy.MediaPlaybackService;

/**
 * Starts and stops the lockscreen service, suspending and resuming
 * WidgetLocker when it is installed.
 */
public final class LockScreenManager {
  /**
   * Private; use getInstance. The application context is kept so no Activity is held by the
   * singleton.
   */
  private LockScreenManager(final Context context) {
    appContext = context.getApplicationContext();
    enabled = false;

    /* Initialize our status based on WidgetLocker availability */
    try {
      final PackageManager manager = context.getPackageManager();
      final PackageInfo info = manager.getPackageInfo("com.teslacoilsw.widgetlocker",
          PackageManager.GET_SERVICES);
      widgetLockerInstalled = info != null && info.services.length > 0 ? true : false;
    } catch(final PackageManager.NameNotFoundException exception) {
      widgetLockerInstalled = false;
    }
  }

  /* Lockscreen singleton */
  private static LockScreenManager instance;

  /* Global application context */
  private Context appContext;

  /* Tells if WidgetLocker is available on the system */
  private boolean widgetLockerInstalled;

  /* Tells if the lock-screen is activated */
  private boolean enabled;

  /* Main access point to the lockscreen functionality */
  public static synchronized LockScreenManager getInstance(final Context context) {
    if(instance == null) {
      instance = new LockScreenManager(context);
    }
    return instance;
  }

  /**
   * Activates the player lockscreen
   */
  public final void activate() {
    if(widgetLockerInstalled) {
      /* Suspend WidgetLocker */
      final Intent widgetIntent = new Intent("com.teslacoilsw.widgetlocker.SUSPEND");
      // WidgetLocker is suspended before our service starts so the two lock screens don't both
      // show.
      appContext.startService(widgetIntent);
    }

    /* Start the lock screen service */
    final Intent playerIntent = new Intent().setClass(appContext, LockScreenService.class);
    appContext.startService(playerIntent);
  }

  /**
   * Enables or disables the lockscreen. When it is disabled and nothing is
   * playing, the lockscreen service is stopped.
   */
  public final void setEnabled(final boolean newValue) {
    enabled = newValue;
    // The service keeps running while music plays even if disabled; deactivate stops it later.
    if(!enabled && !MediaPlaybackService.isPlaying()) {
      final Intent playerIntent = new Intent().setClass(appContext, LockScreenService.class);
      appContext.stopService(playerIntent);
      if(widgetLockerInstalled) {
        /* Resume WidgetLocker */
        final Intent widgetIntent = new Intent("com.teslacoilsw.widgetlocker.RESUME");
        appContext.startService(widgetIntent);
      }
    }
  }

  /**
   * Stops the lockscreen service unless the lockscreen is enabled
   */
  public final void deactivate() {
    /* Only stop the service when the lockscreen is not enabled */
    if(!enabled) {
      final Intent playerIntent = new Intent().setClass(appContext, LockScreenService.class);
      appContext.stopService(playerIntent);
      if(widgetLockerInstalled) {
        /* Resume WidgetLocker */
        final Intent widgetIntent = new Intent("com.teslacoilsw.widgetlocker.RESUME");
        appContext.startService(widgetIntent);
      }
    }
  }
}
