package com.lorvirel.playerprolegacy.equalizer;

import android.media.MediaPlayer;

/**
 * Interface for a sound effect manager.
 */
public interface SoundEffectController {
	/**
	 * Enables or disables the effect.
	 * 
	 * @param enabled
	 *            true to enable.
	 */
	void setEnabled(boolean enabled);
	
	/**
	 * Gets the current setting, used as the checked index into
	 * getSupportedTypes().
	 * 
	 * @return Index of the current setting.
	 */
	short getStrength();

	/**
	 * Sets the current setting.
	 * 
	 * @param strength
	 *            Setting to apply.
	 * @return false if the effect refused it.
	 */
	boolean usePreset(short strength);

	/**
	 * Attaches the effect to the given player.
	 * 
	 * @param player
	 *            Player to attach to.
	 */
	void attachToPlayer(MediaPlayer player);

	/**
	 * @return Names of the available settings.
	 */
	String[] getSupportedTypes();

	/**
	 * Display name of the current setting, as shown on the effect label.
	 */
	String getCurrentName();

	void release();

	String getDefaultName();
}
