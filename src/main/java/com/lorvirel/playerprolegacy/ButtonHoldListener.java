package com.lorvirel.playerprolegacy;

/** Called when a view is pressed and held. */
public interface ButtonHoldListener {

	/**
	 * Called periodically as a view is being held.
	 * 
	 * @param pressTime
	 *            the time, in millis, since the button was initially pressed
	 * @param iterations
	 *            which iteration this is, counting from 0. Set to -1 if this is the final notification (indicating that the button was released)
	 */
	void onRepeat(long pressTime, int iterations);
}
