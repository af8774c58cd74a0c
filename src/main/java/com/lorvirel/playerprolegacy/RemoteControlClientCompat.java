/*
 * Looks up RemoteControlClient and its methods once, in the static block, and invokes them by
 * reflection on the client built for a media-button PendingIntent. hasRemoteControlApi gates every
 * call: without it the constructor makes no client, editMetadata wraps a null editor and the
 * setters return at once. Invocation failures are handled two ways: construction and editMetadata
 * rethrow them as RuntimeException, while the state and flag setters only log them. The position
 * listeners bypass reflection and use the platform class directly from API 18.
 */
package com.lorvirel.playerprolegacy;

import android.app.PendingIntent;
import android.media.RemoteControlClient;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reflection wrapper around android.media.RemoteControlClient, the lock-screen transport
 * controls; without the API every call does nothing.
 */
public final class RemoteControlClientCompat {
	/**
	 * Becomes true only after the class and its three required methods resolve; any lookup failure
	 * before that leaves it false.
	 */
	static boolean hasRemoteControlApi;
	private static Class<?> clientClass;
	private static Method setPlaybackStateMethod, setPositionStateMethod, editMetadataMethod,
			setTransportControlFlagsMethod;

	static {
		try {
			clientClass = classFor(RemoteControlClientCompat.class.getClassLoader());
			setPlaybackStateMethod = clientClass.getMethod("setPlaybackState", Integer.TYPE);
			editMetadataMethod = clientClass.getMethod("editMetadata", Boolean.TYPE);
			setTransportControlFlagsMethod = clientClass.getMethod("setTransportControlFlags",
					Integer.TYPE);
			// Set before the optional lookup below, so a missing three-argument setPlaybackState
			// still leaves the API usable through the one-argument form.
			hasRemoteControlApi = true;
			// When this lookup fails, setPositionStateMethod stays null and setPlaybackState falls
			// back to the state alone.
			setPositionStateMethod = clientClass.getMethod("setPlaybackState", Integer.TYPE,
					Long.TYPE, Float.TYPE);
		} catch (ClassNotFoundException | NoSuchMethodException | SecurityException e) {
		}
	}

	private Object client;

	static Class<?> classFor(ClassLoader loader) throws ClassNotFoundException {
		return loader.loadClass("android.media.RemoteControlClient");
	}

	/** mediaButtonIntent is the MEDIA_BUTTON broadcast the lock-screen buttons send. */
	RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
		if (hasRemoteControlApi) {
			try {
				// A failure here after the class resolved is rethrown, so construction fails
				// instead of leaving a null client behind.
				client = clientClass.getConstructor(PendingIntent.class).newInstance(mediaButtonIntent);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Null when hasRemoteControlApi is false, since the constructor then creates nothing.
	 */
	Object getClient() {
		return client;
	}

	RemoteMetadataEditor editMetadata(boolean startEmpty) {
		Object editor = null;
		if (hasRemoteControlApi) {
			try {
				editor = editMetadataMethod.invoke(client, startEmpty);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		// The editor is wrapped even when null, so callers get an object either way.
		return new RemoteMetadataEditor(this, editor);
	}

	/** Sets the state, with the playback position in ms where the platform takes one. */
	void setPlaybackState(int state, long positionMs) {
		if (hasRemoteControlApi) {
			try {
				if (setPositionStateMethod != null) {
					// The position form is always preferred when it resolved, with playback speed
					// fixed at 1.0; for example, state and 42000 ms pass as the state, 42000L and
					// 1.0f.
					setPositionStateMethod.invoke(client, state, positionMs, 1.0f);
				} else {
					setPlaybackStateMethod.invoke(client, state);
				}
			} catch (Exception e) {
				Log.e("RemoteControlClientCompat", "setPlaybackState failed", e);
			}
		}
	}

	void setTransportControlFlags(int flags) {
		if (hasRemoteControlApi) {
			try {
				setTransportControlFlagsMethod.invoke(client, flags);
			} catch (Exception e) {
				Log.e("RemoteControlClientCompat", "setTransportControlFlags failed", e);
			}
		}
	}

	/** The lock screen and Bluetooth read the position from source and seek through setter. */
	void setPositionListeners(final PositionSource source, final PositionSetter setter) {
		if (hasRemoteControlApi && Build.VERSION.SDK_INT >= 18) {
			// Below API 18, or without the API, no listener is registered and the lock screen gets
			// no position or seek.
			RemoteControlClient rcc = (RemoteControlClient) client;
			rcc.setOnGetPlaybackPositionListener(new RemoteControlClient.OnGetPlaybackPositionListener() {
				@Override
				public long onGetPlaybackPosition() {
					return source.getPosition();
				}
			});
			rcc.setPlaybackPositionUpdateListener(new RemoteControlClient.OnPlaybackPositionUpdateListener() {
				@Override
				public void onPlaybackPositionUpdate(long newPositionMs) {
					setter.setPosition(newPositionMs);
				}
			});
		}
	}
}
