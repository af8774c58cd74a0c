/*
 * The contract shared by platform, sound-pack and volume effects. release frees the backing
 * effect, and serialize gives the text that is kept for it.
 */
package com.lorvirel.playerprolegacy.equalizer;

/**
 * An audio effect with a strength of 0..1000 and an on/off state, such as the bass boost, the
 * virtualizer or the volume boost; EqualizerPreset writes it to a string and reads it back.
 */
public interface StrengthEffect {
	String getName();

	/**
	 * Selects a mode of the effect by name; effects without modes ignore it.
	 */
	void setPreset(String name);

	short getStrength();

	void setStrength(short strength);

	boolean isEnabled();

	void setEnabled(boolean enabled);

	void release();

	String serialize();
}
