/*
 * Wraps a metadata editor that is reached only through reflection. When
 * RemoteControlClientCompat.hasRemoteControlApi is set, the constructor resolves the editor's
 * methods once. Each put then invokes one of them and returns this, so calls chain up to apply.
 * When the flag is clear, every method does nothing, so callers need no API checks.
 */
package com.lorvirel.playerprolegacy;

import android.graphics.Bitmap;

import java.lang.reflect.Method;

// Reflection wrapper around android.media.RemoteControlClient.MetadataEditor.
public final class RemoteMetadataEditor {

	final RemoteControlClientCompat control;
	private Method putStringMethod, putBitmapMethod, putLongMethod, clearMethod, applyMethod;
	private Object editor;

	RemoteMetadataEditor(
			RemoteControlClientCompat control, Object editor) {
		this.control = control;
		// With the API present a null editor is rejected, since every later invoke needs a target
		// object.
		if (RemoteControlClientCompat.hasRemoteControlApi) {
			if (editor == null) {
				throw new IllegalArgumentException("Remote Control API's exist, should not be given a null MetadataEditor");
			}
			// Lookups use the editor's runtime class; any missing method aborts construction with
			// a RuntimeException.
			Class<?> cls = editor.getClass();
			try {
				putStringMethod = cls.getMethod("putString", new Class[] {Integer.TYPE, String.class});
	    		putBitmapMethod = cls.getMethod("putBitmap", new Class[] {Integer.TYPE, Bitmap.class});
	    		putLongMethod = cls.getMethod("putLong", new Class[] {Integer.TYPE, Long.TYPE});
	    		clearMethod = cls.getMethod("clear", new Class[] {});
	    		applyMethod = cls.getMethod("apply", new Class[] {});
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
    	}
		// Stored even without the API, when it may be null and is never used.
		this.editor = editor;
	}

	public final RemoteMetadataEditor putString(int key, String value) {
		if (RemoteControlClientCompat.hasRemoteControlApi) {
			try {
				// The int key is boxed to Integer and unboxed by reflection for the int parameter.
				putStringMethod.invoke(editor, new Object[]{key, value});
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
        return this;
	}

	/**
	 * Always writes under the fixed key 9, so only that one long field can be set here.
	 */
	public final RemoteMetadataEditor putLong(long value) {
		if (RemoteControlClientCompat.hasRemoteControlApi) {
			try {
				putLongMethod.invoke(editor, new Object[]{9, value});
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
        return this;
	}

	/**
	 * Always writes under the fixed key 100.
	 */
	public final RemoteMetadataEditor putBitmap(Bitmap bitmap) {
		if (RemoteControlClientCompat.hasRemoteControlApi) {
			try {
				putBitmapMethod.invoke(editor, new Object[]{100, bitmap});
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
        return this;
	}

	public final void apply() {
		if (RemoteControlClientCompat.hasRemoteControlApi) {
			try {
				applyMethod.invoke(editor);
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
	}
}
