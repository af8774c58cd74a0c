/*
 * Adapts any slider-like object to ValueSlider by finding its methods by name through reflection
 * and invoking them. The constructor scans the public methods once and caches them. If
 * construction failed, every later call is skipped, and any error during a call is logged instead
 * of thrown. setListener builds a dynamic proxy of the object's own listener interface, and
 * ReflectiveSeekBarHandler forwards the proxy's calls to a SliderListener. isStale tells whether
 * any method the wrapper needs was not found.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Drives any object that exposes SeekBar-like methods, found by name alone. Callers should check
 * isStale before relying on it.
 */
final class ReflectiveProgressWrapper implements ValueSlider {
    private Object target;
    private Method setProgressMethod;
    private Method getProgressMethod;
    private Method setMaxMethod;
    private Method setTagMethod;
    private Method getTagMethod;
    private Method setListenerMethod;
    private Class<?> listenerClass;

    /**
     * Matching is by name only, so when a name is overloaded, the method seen last overwrites
     * earlier ones. The exceptions are getTag and setTag, which must take zero and one parameter.
     */
    public ReflectiveProgressWrapper(Object o) {
        this.target = o;
        try {
            for (Method method: this.target.getClass().getMethods()) {
                String name = method.getName();
                Class<?>[] params = method.getParameterTypes();
                if ("setOnSeekBarChangeListener".equals(name)) {
                    this.setListenerMethod = method;
                    // The listener type is taken from the setter's first parameter so that
                    // setListener can build a proxy of exactly that type.
                    this.listenerClass = params[0];
                } else if ("setProgress".equals(name)) {
                    this.setProgressMethod = method;
                } else if ("getProgress".equals(name)) {
                    this.getProgressMethod = method;
                } else if ("setMax".equals(name)) {
                    this.setMaxMethod = method;
                } else if ("getTag".equals(name) && (params == null || params.length == 0)) {
                    this.getTagMethod = method;
                } else if ("setTag".equals(name) && (params != null && params.length == 1)) {
                    this.setTagMethod = method;
                }
            }
        } catch (Throwable t) {
            // A failure during the scan clears target, which turns every later method into a
            // no-op: getValue then returns 0 and getTag returns null.
            Log.e("VerticalSeekBarWrapper", "Failed to init vertical seekbar wrapper: ", t);
            this.target = null;
        }
    }

    public int getValue() {
        if (this.target != null) {
            try {
                // If getProgress was never found, this field is null; the exception from invoking
                // it is caught and logged like any other failure.
                Object progress = this.getProgressMethod.invoke(this.target, (Object[]) null);
                return (Integer) progress;
            } catch (Exception e) {
                Log.e("VerticalSeekBarWrapper", "getProgress() failed: ", e);
            }
        }
        // Returned both when there is no target and when the call fails, so it cannot be told
        // apart from a real progress of zero.
        return 0;
    }

    public void setValue(int progress) {
        if (this.target != null) {
            try {
                // The int is boxed for invoke, and reflection unboxes it again for the target's
                // parameter.
                this.setProgressMethod.invoke(this.target, progress);
            } catch (Exception e) {
                Log.e("VerticalSeekBarWrapper", "setProgress() failed: ", e);
            }
        }
    }

    public void setListener(SliderListener l) {
        if (this.target != null) {
            // The proxy implements the target's own listener interface and is loaded through that
            // interface's class loader, so the target's setter accepts it. Each callback then runs
            // ReflectiveSeekBarHandler with this wrapper as the slider.
            Object listener = Proxy.newProxyInstance(this.listenerClass.getClassLoader(), new Class[] {
                    (Class<?>) this.listenerClass
            }, new ReflectiveSeekBarHandler(this, l));
            try {
                this.setListenerMethod.invoke(this.target, listener);
            } catch (Exception e) {
                Log.e("VerticalSeekBarWrapper", "setOnSeekBarChangeListener() failed: ", e);
            }
        }
    }

    public void setTag(Object tag) {
        if (this.target != null) {
            try {
                this.setTagMethod.invoke(this.target, tag);
            } catch (Exception e) {
                Log.e("VerticalSeekBarWrapper", "setTag() failed: ", e);
            }
        }
    }

    public Object getTag() {
        Object o = null;
        if (this.target != null) {
            try {
                o = this.getTagMethod.invoke(this.target, (Object[]) null);
            } catch (Exception e) {
                Log.e("VerticalSeekBarWrapper", "getTag() failed: ", e);
            }
        }
        return o;
    }

    public void setMax(int max) {
        if (this.target != null) {
            try {
                this.setMaxMethod.invoke(this.target, max);
            } catch (Exception e) {
                Log.e("VerticalSeekBarWrapper", "setMax() failed: ", e);
            }
        }
    }

    /**
     * True when any cached method is missing, or when the listener type is not an interface, since
     * Proxy can only implement interfaces. For example, an object with no setMax method is stale.
     */
    public boolean isStale() {
        return this.setProgressMethod == null || this.getProgressMethod == null
                || this.setMaxMethod == null
                || this.getTagMethod == null || this.setTagMethod == null
                || this.setListenerMethod == null || this.listenerClass == null
                || !listenerClass.isInterface();
    }
}
