/*
 * Drives a view-flipper-like object through reflection. The constructor looks up showNext,
 * showPrevious, setInAnimation and setOutAnimation by exact signature, and the public methods
 * invoke them. If any lookup fails, target is cleared and every later call does nothing. Errors
 * during a call are logged, never thrown.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.util.Log;
import android.view.animation.Animation;

import java.lang.reflect.Method;

public final class SlidingPanel {
	private Method showNextMethod;
	private Method showPreviousMethod;
	private Method setInAnimationMethod;
	private Method setOutAnimationMethod;
	private Object target;

	/**
	 * Callers reach this through wrap. A null target makes getClass throw inside the try, and the
	 * catch turns that into a disabled panel.
	 */
	private SlidingPanel(Object target) {
		this.target = target;
		try {
			Class<?> klass = target.getClass();
			// getMethod finds only public methods, inherited ones included; a null parameter array
			// means the method takes no parameters.
			this.showNextMethod = klass.getMethod("showNext", (Class<?>[]) null);
			this.showPreviousMethod = klass.getMethod("showPrevious", (Class<?>[]) null);
			this.setInAnimationMethod = klass.getMethod("setInAnimation", Animation.class);
			this.setOutAnimationMethod = klass.getMethod("setOutAnimation", Animation.class);
		} catch (Throwable t) {
			Log.e("ViewFlipperWrapper", "Failed to init view flipper: ", t);
			// Clearing target after a partial lookup keeps the public methods from invoking Method
			// fields that were never filled in.
			this.target = null;
		}
	}

	public static SlidingPanel wrap(Object flipper) {
		return new SlidingPanel(flipper);
	}

	public final void slideForward() {
        if (target != null) {
            try {
            	// A null argument array invokes the no-argument method.
            	showNextMethod.invoke(target, (Object[]) null);
            } catch (Exception e) {
                Log.e("ViewFlipperWrapper", "showNext() failed: ", e);
            }
        }
    }

	public final void setEnterAnimation(Animation inAnimation) {
        if (target != null) {
            try {
                // The Animation is passed straight through, so its type must match the looked-up
                // signature.
                setInAnimationMethod.invoke(target, inAnimation);
            } catch (Exception e) {
                Log.e("ViewFlipperWrapper", "setInAnimation(..) failed: ", e);
            }
        }
    }

	public final void slideBack() {
        if (target != null) {
            try {
            	showPreviousMethod.invoke(target, (Object[]) null);
            } catch (Exception e) {
                Log.e("ViewFlipperWrapper", "showPrevious() failed: ", e);
            }
        }
    }

	public final void setExitAnimation(Animation outAnimation) {
        if (target != null) {
            try {
                setOutAnimationMethod.invoke(target, outAnimation);
            } catch (Exception e) {
                Log.e("ViewFlipperWrapper", "setOutAnimation(..) failed: ", e);
            }
        }
    }
}
