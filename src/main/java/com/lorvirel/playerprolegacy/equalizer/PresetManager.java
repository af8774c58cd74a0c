package com.lorvirel.playerprolegacy.equalizer;

/**
 * Interface to an equalizer preset manager.
 */
public interface PresetManager {
	/**
	 * Determines whether the equalizer is enabled.
	 * 
	 * @return True if equalizer is enabled.
	 */
	public boolean isEnabled();

	/**
	 * Enables or disables the equalizer.
	 * 
	 * @param enabled
	 *            True to enable.
	 */
	public void setEnabled(boolean enabled);

	/**
	 * Gets the number of bands supported by the equalizer.
	 * 
	 * @return Number of bands.
	 */
	public short getBandCount();

	/**
	 * Gets the minimum and maximum supported band levels.
	 * 
	 * @return Two-element array with min and max band levels.
	 */
	public short[] getBandLevels();

	/**
	 * Gets the band level for the specified band.
	 * 
	 * @param which
	 *            Index of the band (0 to getBandCount()).
	 * @return Current band level.
	 */
	public short getBandLevel(short which);

	/**
	 * Sets the band level for the specified band.
	 * 
	 * @param which
	 *            Index of the band (0 to getBandCount()).
	 * @param level
	 *            New band level.
	 */
	public void setBandLevel(short which, short level);

	/**
	 * Gets the center frequency for the specified band.
	 * 
	 * @param which
	 *            Index of the band (0 to getBandCount()).
	 * @return Center frequency in mHz.
	 */
	public int getBandFrequency(short which);

	/**
	 * Gets the current preset name.
	 * 
	 * @return Name of the current preset.
	 */
	public String getCurrentPreset();

	/**
	 * Gets the current preset name for display.
	 * 
	 * @return Name of the current preset.
	 */
	public String getCurrentPresetName();

	/**
	 * Gets the current listed preset names.
	 * 
	 * @return String array of preset names.
	 */
	public String[] getPresetNames();

	/**
	 * Gets the current custom listed preset names.
	 * 
	 * @return String array of preset names.
	 */
	public String[] getCustomPresetNames();

	/**
	 * Selects the active preset.
	 * 
	 * @param name
	 *            Name of the preset.
	 */
	public void setCurrentPreset(String name);

	/**
	 * Saves the current preset to the given name, overwriting any existing
	 * preset of the same name, and sets it as the current preset.
	 * 
	 * @param presetname
	 *            Name to save the preset as.
	 */
	public void savePreset(String presetname);

	/**
	 * Deletes the preset with the given name and applies the preset that is
	 * current afterwards.
	 * 
	 * @param name
	 *            Name of the preset.
	 */
	public void deletePreset(String name);

	/**
	 * Determines whether the given name can be used for a custom preset.
	 * 
	 * @param name
	 *            Name of the preset.
	 */
	public boolean isValidPresetName(String name);

	/**
	 * Resets the equalizer to all-bands-flat.
	 */
	public void reset();

	/**
	 * Determines whether the bass boost is supported.
	 * 
	 * @return True if bass boost is supported.
	 */
	public boolean isBassEnabled();

	/**
	 * Bass strength is on the same 0..1000 scale as the master slider.
	 */
	public short getBassStrength();

	public void setBassStrength(short strength);

	public boolean isPresetSaved(String currentPreset);

	public void renamePreset(String currentPreset, String newName);

	public String getDefaultPresetName();

}
