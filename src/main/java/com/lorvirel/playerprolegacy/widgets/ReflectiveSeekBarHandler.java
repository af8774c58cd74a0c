/*
 * Invocation handler behind the proxy that ReflectiveProgressWrapper builds. It maps the three
 * seek-bar callbacks by name onto SliderListener, passing the wrapper instead of the raw widget.
 */
package com.lorvirel.playerprolegacy.widgets;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class ReflectiveSeekBarHandler implements InvocationHandler {
    
	final ReflectiveProgressWrapper wrapper;
	final SliderListener listener;
	
	ReflectiveSeekBarHandler(ReflectiveProgressWrapper wrapper, SliderListener listener) {
		super();
		this.wrapper = wrapper;
		this.listener = listener;
	}
	
    public final Object invoke(Object proxy, Method method, Object[] args) {
        String methodName = method.getName();
        if (methodName.equals("onProgressChanged")) {
            // The arguments follow the SeekBar callback shape: index 1 holds the progress and
            // index 2 the from-user flag.
            listener.onProgressChanged(wrapper, (Integer) args[1], (Boolean) args[2]);
        } else if (methodName.equals("onStartTrackingTouch")) {
            listener.onStartTracking(wrapper);
        } else if (methodName.equals("onStopTrackingTouch")) {
            listener.onStopTracking(wrapper);
        }
        // Any other method name is ignored, and null serves as the result of the void callbacks.
        return null;
    }
}
