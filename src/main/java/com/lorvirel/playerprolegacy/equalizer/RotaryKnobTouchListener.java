package com.lorvirel.playerprolegacy.equalizer;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/*
 * Lets us turn a rotary knob image by touch to control the strength of an
 * effect.
 */
final class RotaryKnobTouchListener implements View.OnTouchListener {
	private float centerY;
	private float dy;
	private float centerX;
	private float dx;
	private Drawable drawable;
	private double startAngle;
	private double previousAngle;
	private double currentAngle;
	private double baseAngle;
	private double targetAngle;
	private int degrees;
	private int lastLevel;
	private int level;
	private ImageView knobView;
	private StrengthEffect effect;
	private boolean effectOn;

	public RotaryKnobTouchListener(ImageView candidate, StrengthEffect newEffect) {
		
		effect = newEffect;
		lastLevel = effect.getStrength();
		// Strength 0..1000 maps onto 0..270 degrees of travel; 500 gives 135 degrees and a base
		// angle of 180.
		degrees = (lastLevel * 270) / 1000;
		baseAngle = degrees + 45;
		knobView = candidate;
		knobView.setPressed(false);
		drawable = candidate.getDrawable();
		// Drawable levels run 0..10000 for a full turn, so 135 degrees gives a level of 3750.
		drawable.setLevel((degrees * 10000) / 360);
		effectOn = newEffect.isEnabled();
	}

	/*
	 * Called when the user touches or moves over the knob. The knob follows
	 * the change of the touch angle since the finger went down. A change of
	 * more than 270 degrees between two events is taken as going the other way
	 * round, to prevent big jumps.
	 * 
	 * The knob position is kept between 45 and 315 degrees, so it travels 270
	 * degrees, and 45 degrees is turned down all the way.
	 */
	@Override
	public final boolean onTouch(final View candidate, final MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// Half the height and half the width of the view
			centerY = (candidate.getBottom() - candidate.getTop()) / 2f;
			centerX = (candidate.getRight() - candidate.getLeft()) / 2f;

			// The angle is measured with the x and y axes swapped
			dx = y - centerX;
			dy = centerY - x;
			startAngle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
			previousAngle = Double.NaN;
			// Visual cue to user that the knob can be dragged
			knobView.setPressed(true);
		} else if (action == MotionEvent.ACTION_MOVE
				|| action == MotionEvent.ACTION_UP) {
			// Same axes as on touch down
			dx = y - centerX;
			dy = centerY - x;

			currentAngle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;

			if (currentAngle != previousAngle || action == MotionEvent.ACTION_UP) {

				// On the first move after putting the finger down, there is
				// no previous angle to compare with.
				if (!Double.isNaN(previousAngle)) {
					// Normalize the change in angle to be less than 270 degrees
					while (currentAngle - previousAngle > 270) {
						currentAngle -= 360;
					}

					while (currentAngle - previousAngle < -270) {
						currentAngle += 360;
					}
				}

				// The new position is the base angle plus how far the finger has turned since
				// touch down.
				targetAngle = baseAngle + currentAngle - startAngle;

				// Only go from base angle min to base angle max
				if (targetAngle > 315) {
					targetAngle = 315;
					// At a limit, the base is reset and the start is moved to the current angle,
					// so turning back responds straight away instead of first winding back the
					// overshoot.
					baseAngle = 315;
					startAngle = currentAngle;
				} else if (targetAngle < 45) {
					targetAngle = 45;
					baseAngle = 45;
					startAngle = currentAngle;
				}

				// Update the drawable and the effect
				if (targetAngle >= 45 || targetAngle <= 315
						|| action == MotionEvent.ACTION_UP) {
					// Update drawable angle
					degrees = (new Double(targetAngle)).intValue() - 45;
					drawable.setLevel((degrees * 10000) / 360);

					// Strength is out of 1000 over 270 degrees of travel
					level = (degrees * 1000) / 270;

					// Only update the effect when the level changed by more
					// than 10, or when the user lets go.
					if (Math.abs(lastLevel - level) > 10
							|| action == MotionEvent.ACTION_UP) {
						effect.setStrength((short) level);
						lastLevel = level;
						// At a level of exactly 10 the enabled state is left as it is, which
						// prevents toggling back and forth at the threshold.
						if (level < 10 && effectOn) {
							effectOn = false;
							effect.setEnabled(false);
						} else if (level > 10 && !effectOn) {
							effectOn = true;
							effect.setEnabled(true);
						}

					}
				}

				previousAngle = currentAngle;

				// Remove the pressed state when the user lets go
				if (action == MotionEvent.ACTION_UP) {
					baseAngle = targetAngle;
					knobView.setPressed(false);
				}
			}

		}

		return true;
	}
}
