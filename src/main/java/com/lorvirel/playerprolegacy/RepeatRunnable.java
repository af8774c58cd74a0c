/*
 * Posted tick for ButtonRepeatHelper: each run reports one non-final repeat and then re-posts
 * itself.
 */
package com.lorvirel.playerprolegacy;

final class RepeatRunnable implements Runnable {
	final ButtonRepeatHelper owner;
	RepeatRunnable(ButtonRepeatHelper owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.notifyRepeat(false);
		// The chain stops as soon as the button is no longer pressed.
		if (owner.button.isPressed())
			owner.button.postDelayed(this, owner.repeatInterval);
	}
}
