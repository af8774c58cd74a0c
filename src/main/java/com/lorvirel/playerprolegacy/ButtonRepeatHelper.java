package com.lorvirel.playerprolegacy;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Works with an ImageButton and implements repeating, and adjusts the repeating interval
 */
public final class ButtonRepeatHelper implements View.OnKeyListener, View.OnLongClickListener, View.OnTouchListener {
	/**
	 * Default repeat period in milliseconds. setRepeatListener lowers it to 260.
	 */
	long repeatInterval = 500;
	/**
	 * Zero means no hold is in progress. The key-up and touch-up handlers use it to tell a held
	 * release from an ordinary click.
	 */
	private long pressStartTime;
	private Runnable repeater = new RepeatRunnable(this);
	private ButtonHoldListener repeatListener;
	/** The button that repeats */
	ImageButton button;
	private int repeatCount;

	public ButtonRepeatHelper(ImageButton button) {
		this.button = button;
	}

	/**
	 * @param isSourceFinalRepeat
	 *            set true with the finishing key-up or touch-up
	 */
	void notifyRepeat(boolean isSourceFinalRepeat) {
		long now = SystemClock.elapsedRealtime();
		// The final call reports -1 and leaves repeatCount unchanged. onLongClick resets it to 0.
		if (repeatListener != null)
			repeatListener.onRepeat(now - pressStartTime, isSourceFinalRepeat ? -1 : repeatCount++);
	}

	// Connect with a listener, to get a reading of the time and the iteration
	public final void setRepeatListener(ButtonHoldListener listener) {
		repeatListener = listener;
		repeatInterval = 260;
	}

	// KeyPress listener
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// Centre and enter key-downs are consumed; other keys fall through to default
				// handling.
				button.onKeyDown(keyCode, event);
				return true;
			}
			return false;
		case KeyEvent.ACTION_UP:
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// Pending repeats are cancelled before the final notification, so no repeat
				// arrives after the -1 call.
				button.removeCallbacks(repeater);
				if (pressStartTime != 0) {
					notifyRepeat(true);
					pressStartTime = 0;
					button.setPressed(false);
					return true;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	@Override
	public final boolean onLongClick(View v) {
		// Starts a hold. The runnable fires at once, then every repeatInterval for as long as the
		// button stays pressed.
		pressStartTime = SystemClock.elapsedRealtime();
		repeatCount = 0;
		button.post(repeater);
		// Returns false so the long click is not consumed.
		return false;
	}

	// Touch listener
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			button.removeCallbacks(repeater);
			if (pressStartTime != 0) {
				notifyRepeat(true);
				pressStartTime = 0;
				button.setPressed(false);
				return true;
			}
		}
		return false;
	}
}
