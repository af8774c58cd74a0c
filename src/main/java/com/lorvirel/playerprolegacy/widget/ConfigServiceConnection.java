/*
 * Connects the configure activity's widget preview to the playback service. On connect it wraps
 * the binder in the service interface and hands it to the preview. On disconnect it clears the
 * preview's service and closes the activity.
 */
package com.lorvirel.playerprolegacy.widget;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MediaPlaybackServiceStub;

final class ConfigServiceConnection implements ServiceConnection {
    final MediaAppWidgetConfigureBase configure;

    ConfigServiceConnection(MediaAppWidgetConfigureBase parent) {
        configure = parent;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // asInterface adapts the raw binder to IMediaPlaybackService so the preview can call the
        // service.
        IMediaPlaybackService iservice = MediaPlaybackServiceStub.asInterface(service);
        configure.widgetPreview.setTrack(iservice);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        configure.widgetPreview.setTrack((IMediaPlaybackService) null);
        // The preview is cleared before finish, so it holds no reference to the lost service.
        configure.finish();
    }
}
