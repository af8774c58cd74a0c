/*
 * Drives the platform audio equalizer through reflection and keeps a list of named band presets
 * that can be selected, edited, saved, renamed, deleted and serialized to one string. A static
 * block resolves the platform class and its methods once; if that fails, the public constructor
 * throws UnsupportedOperationException, and the device wrappers fall back to -1, null, false or
 * doing nothing. Construction restores presets through isPresetSaved or, when that fails, builds
 * defaults in populatePresets. Every selection path shares currentPreset, and applyPreset skips an
 * unchanged index, so code that must rewrite resets it to -1 first. When isSamsungN910P holds,
 * device writes are gated by forceWrite and disabling is done by zeroing bands.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReflectiveEqualizer implements PresetManager {

    // Works around an equalizer issue on the Samsung SM-N910P
    private static final boolean isSamsungN910P = "samsung".equals(Build.MANUFACTURER) && "SM-N910P".equals(Build.MODEL);
	/**
	 * Looked up once by the static block; null means the platform equalizer is unavailable, which
	 * makes the public constructor throw.
	 */
	private static Constructor equalizerConstructor;
	private static Method getNumberOfBandsMethod; 
	private static Method getNumberOfPresetsMethod;
	private static Method getPresetNameMethod;
	private static Method getCenterFreqMethod;
	private static Method getBandLevelMethod;
	private static Method setBandLevelMethod;
	private static Method getCurrentPresetMethod;
	private static Method getBandLevelRangeMethod;
	private static Method usePresetMethod;
	private static Method setPropertiesMethod;
	private static Method getPropertiesMethod;
	private static Method setEnabledMethod;
	private static Method getEnabledMethod;
	private static Method releaseMethod;
	private static Constructor settingsConstructor;
	private static Method settingsToStringMethod;
    
    static {
        // A lookup that fails jumps to the catch: fields resolved before it stay set, later ones
        // stay null, and the constructor field is cleared so no public instance can be built.
        try {
            final Class<?> equalizerClass = Class.forName("android.media.audiofx.Equalizer");
            final Class settingsClass = Class.forName("android.media.audiofx.Equalizer$Settings");
            
            settingsConstructor = settingsClass.getDeclaredConstructor(new Class[] {String.class});
            settingsToStringMethod = settingsClass.getDeclaredMethod("toString", new Class[0]);
            
			equalizerConstructor = equalizerClass.getDeclaredConstructor(new Class[] {
					 Integer.TYPE, Integer.TYPE	} );
			
            getNumberOfBandsMethod = equalizerClass.getDeclaredMethod("getNumberOfBands", new Class[0]); 
            getNumberOfPresetsMethod = equalizerClass.getDeclaredMethod("getNumberOfPresets", new Class[0]); 
            getPresetNameMethod = equalizerClass.getDeclaredMethod("getPresetName", new Class[] {Short.TYPE});
            getCenterFreqMethod = equalizerClass.getDeclaredMethod("getCenterFreq", new Class[] {Short.TYPE});  
            getBandLevelMethod = equalizerClass.getDeclaredMethod("getBandLevel", new Class[] {Short.TYPE});  
            setBandLevelMethod = equalizerClass.getDeclaredMethod("setBandLevel", new Class[] {Short.TYPE, Short.TYPE});  
            getCurrentPresetMethod = equalizerClass.getDeclaredMethod("getCurrentPreset", new Class[0]);  
            getBandLevelRangeMethod = equalizerClass.getDeclaredMethod("getBandLevelRange", new Class[0]);
            usePresetMethod = equalizerClass.getDeclaredMethod("usePreset", new Class[] {Short.TYPE});  
            setPropertiesMethod = equalizerClass.getDeclaredMethod("setProperties", new Class[] {
            		settingsClass
            });  
            getPropertiesMethod = equalizerClass.getDeclaredMethod("getProperties", new Class[0]);
            // getDeclaredMethod finds only methods the class itself declares, while getMethod also
            // finds public inherited ones, which is why these three use getMethod.
            setEnabledMethod = equalizerClass.getMethod("setEnabled", new Class[] {Boolean.TYPE});          
            getEnabledMethod = equalizerClass.getMethod("getEnabled", new Class[0]);
            releaseMethod = equalizerClass.getMethod("release", new Class[0]);
		} catch (Throwable t) {
			Log.e("Equalizer", "Failed to init equalizer: ", t);
			equalizerConstructor = null;
		}
    }
    
	/**
	 * Band count fixed at construction; it sizes the Manual array and the band loops, and a
	 * restored preset whose level array has another length forces the defaults.
	 */
	private short numBands;
	private Object equalizer;
	/**
	 * BandPreset entries in display order; index 0 is the entry setBandLevel edits and
	 * getCustomPresetNames skips, and populatePresets puts Manual there.
	 */
	private List presets;
	/**
	 * Index into presets of the selected entry, or -1 when none has been applied yet; -1 makes the
	 * next applyPreset write to the device.
	 */
	private short currentPreset;
	/**
	 * Only read when isSamsungN910P holds; true lets band and preset writes reach the device.
	 */
	private boolean forceWrite;
	
	/**
	 * Creates an equalizer for the given audio session and restores
	 * the given preset data.
	 */
	public ReflectiveEqualizer(int audioSession, String presets) {
		// Only attempted when the static lookup succeeded; a failed newInstance is logged and
		// leaves equalizer null, which the next check turns into an exception.
		if (equalizerConstructor != null) {
			try {
				equalizer = equalizerConstructor.newInstance(
						Integer.valueOf(0), Integer.valueOf(audioSession)); } catch (Exception e) {			
				Log.e("Equalizer", "Failed to create equalizer: ", e);
			}
		}
		if (equalizer == null) {
			throw new UnsupportedOperationException("Equalizer not supported on current platform");
		}
		
		// Read before the presets are restored, because isPresetSaved compares saved level arrays
		// against this count; a failed read gives -1.
		numBands = getBandCount();		
		this.presets = new ArrayList();
		currentPreset = -1;
		isPresetSaved(presets);
	}

	/**
	 * For an equalizer outside the platform, whose subclass answers the device calls.
	 */
	ReflectiveEqualizer(short numBands, String presets) {
		// Takes the band count as given; equalizer stays null here, so any device call that is not
		// overridden goes to Method.invoke with a null target, which throws and is caught and
		// logged.
		this.numBands = numBands;
		this.presets = new ArrayList();
		currentPreset = -1;
		isPresetSaved(presets);
	}
	
	/**
	 * Bass boost is not offered here: the setter does nothing, the strength reads as -1 and bass
	 * is reported disabled.
	 */
	@Override
	public void setBassStrength(final short level) {
	}
	
	  @Override
	  public short getBassStrength() {
		  return -1;
	  }
	  
	  @Override
	  public boolean isBassEnabled() {
		  return false;
	  }
	
	/**
	 * Applies the selected preset to the device's equalizer.
	 * @param index the index of the preset to apply
	 */
	private void applyPreset(final int index) {
		// Reapplying the selected index is skipped, so callers that need a forced rewrite set
		// currentPreset to -1 first, as setEnabled does.
		if (index != currentPreset) {
			// A device preset (presetIndex not -1) is applied by its device index and carries no
			// cached levels; any other preset is written band by band from its cached array.
			final BandPreset preset = (BandPreset) presets.get(index);
			if (preset.presetIndex != -1) {
				usePreset(preset.presetIndex);
			}
			else {
				for (short band = 0; band < preset.bandLevels.length; band++) {
					setDeviceBandLevel(band, preset.bandLevels[band]);
				}
			}
			
			// Recorded even when the device write was gated off or failed, so later calls with the
			// same index do nothing until currentPreset is reset.
			currentPreset = (short) index;
		}
	}
	
	/**
     * Copies the contents of an equalizer band levels array into a new array and
     * returns the result.
     * @param bands the array to copy
     * @return the copy of the array
     */
    private static short[] copyBands(final short[] bands) {
        // Device presets hold null levels, which pass through as null; any other array is copied,
        // so a saved or renamed preset never shares the array that setBandLevel edits in place.
        short[] copiedBands = null;
        if (bands == null) {
            copiedBands = null;
        }
        else {
            copiedBands = new short[bands.length];
            System.arraycopy(bands, 0, copiedBands, 0, bands.length);
        }
        
        return copiedBands;
    }
    
    /**
	 * Sets the specified band to the provided level on the equalizer.
	 */
	void setDeviceBandLevel(final short band, final short level) {
		if (setBandLevelMethod == null) {
			return;
		}

		// On the SM-N910P, writes only go through while forceWrite is set, which setEnabled(true)
		// turns on; while disabled, levels are only cached and are applied when the effect is
		// enabled again.
		if (!isSamsungN910P || forceWrite) {
			try {
				setBandLevelMethod.invoke(equalizer,
						Short.valueOf(band), Short.valueOf(level));				
			} catch (Exception e) {			
				Log.e("Equalizer", "setBandLevel(..) failed: ", e);
			}
		}
	}
	
	private void usePreset(final short preset) {
		if (usePresetMethod == null) {
			return;
		}

		if (!isSamsungN910P || forceWrite) {
			try {
				usePresetMethod.invoke(equalizer, 
						Short.valueOf(preset));				
			} catch (Exception e) {			
				Log.e("Equalizer", "usePreset() failed: ", e);
			}
		}
	}
	
	private String getPresetName(final short preset) {
		if (getPresetNameMethod == null) {
			return null;
		}
		
		try {
			return (String) getPresetNameMethod.invoke(equalizer, 
					Short.valueOf(preset));				
		} catch (Exception e) {			
			Log.e("Equalizer", "getPresetName() failed: ", e);
			return null;
		}
	}
    
    /**
     * Retrieves the index of the preset with the given name in the presets list.
     * @param presetName the name to search
     * @return the index of the preset in the presets list or -1 if not found
     */
    private int indexOfPreset(final String presetName) {
        int index = -1;
        for (int i = 0; i < presets.size(); i++) {
            final BandPreset presetObject = (BandPreset) presets.get(i);
            if (presetObject.presetName.equals(presetName)) {
                index = i;
                break;
            }
        }
        
        return index;
    }
    
    /**
     * Package-private and not final, so a subclass in this package can supply it; -1 is returned
     * when the lookup or the call fails.
     */
    short readDeviceBandLevel(final short band) {
        if (getBandLevelMethod == null) {
            return -1;
        }
        
        try {
            return ((Short) getBandLevelMethod.invoke(equalizer, 
                    Short.valueOf(band))).shortValue(); 
        } catch (Exception e) {         
            Log.e("Equalizer", "getBandLevel(..) failed: ", e);
            return -1;
        }
    }
    
    /**
     * Populates the list of equalizer presets with those provided for by the
     * device.
     */
    private void populatePresets() {
        // Clearing the list and setting currentPreset to -1 lets the applyPreset call at the end
        // write to the device whatever was selected before.
        presets.clear();
        currentPreset = -1;
        // Manual gets a zeroed array of numBands levels and device index -1, so applying it writes
        // every band from its cache.
        presets.add(new BandPreset("Manual", new short[numBands], (short) -1, true));
        final short numPresets = getNumberOfPresets();
        for (short i = 0; i < numPresets; i++) {
            // Device presets get null levels and their own index, so applying one calls usePreset
            // and getBandLevel reads them live; a -1 count from a failed read adds none.
            presets.add(new BandPreset(getPresetName(i), null, i, false));
        }
        
        // Add the built-in 5-band presets the device does not provide
        if (numBands == 5) {
            // Names come from the list built so far, so a built-in is skipped only when Manual or
            // a device preset already has its exact name.
            final List presetNames = Arrays.asList(getPresetNames());
            // Index 1 of the range is its maximum; each built-in level is that maximum times the
            // listed value over 1200, in int and truncated toward zero, so with a maximum of 1500
            // Acoustic band 0 is 500 and Vocal Boost band 1 is -93.
            final short maxBand = getBandLevels()[1];
            
			if (!presetNames.contains("Flat"))
				presets.add(new BandPreset("Flat", new short[] {0,0,0,0,0}, (short) -1, false));

			if (!presetNames.contains("Acoustic"))
				presets.add(new BandPreset("Acoustic", new short[] {
						(short) (maxBand * 400 / 1200),
						(short) (maxBand * 250 / 1200),
						(short) (maxBand * 175 / 1200),
						(short) (maxBand * 300 / 1200),
						(short) (maxBand * 285 / 1200) }, (short) -1, false));

			if (!presetNames.contains("Bass Boost"))
				presets.add(new BandPreset("Bass Boost", new short[] {
						(short) (maxBand * 475 / 1200),
						(short) (maxBand * 300 / 1200),
						(short) (maxBand * 100 / 1200),
						(short) (maxBand * 0 / 1200),
						(short) (maxBand * 0 / 1200) }, (short) -1, false));

			if (!presetNames.contains("Treble Boost"))
				presets.add(new BandPreset("Treble Boost", new short[] {
						(short) (maxBand * 0 / 1200),
						(short) (maxBand * 0 / 1200),
						(short) (maxBand * 100 / 1200),
						(short) (maxBand * 300 / 1200),
						(short) (maxBand * 475 / 1200) }, (short) -1, false));

			if (!presetNames.contains("Bass & Treble boost"))
				presets.add(new BandPreset("Bass & Treble boost", new short[] {
						(short) (maxBand * 475 / 1200),
						(short) (maxBand * 300 / 1200),
						(short) (maxBand * 100 / 1200),
						(short) (maxBand * 300 / 1200),
						(short) (maxBand * 475 / 1200) }, (short) -1, false));
			
			if (!presetNames.contains("Vocal Boost"))
				presets.add(new BandPreset("Vocal Boost", new short[] {
						(short) (maxBand * -250 / 1200),
						(short) (maxBand * -75 / 1200),				
						(short) (maxBand * 300 / 1200),
						(short) (maxBand * 275 / 1200),
						(short) (maxBand * -75 / 1200)}, (short) -1, false));
			
			if (!presetNames.contains("Headphones"))
				presets.add(new BandPreset("Headphones", new short[] {
						(short) (maxBand * 500 / 1200),
						(short) (maxBand * 400 / 1200),				
						(short) (maxBand * 0 / 1200),
						(short) (maxBand * 300 / 1200),
						(short) (maxBand * 50 / 1200)}, (short) -1, false));
			
			if (!presetNames.contains("Classical"))
				presets.add(new BandPreset("Classical", new short[] {
						(short) (maxBand * 325 / 1200),
						(short) (maxBand * 275 / 1200),				
						(short) (maxBand * -125 / 1200),
						(short) (maxBand * 100 / 1200),
						(short) (maxBand * 325 / 1200)}, (short) -1, false));
			
			if (!presetNames.contains("Dance"))
				presets.add(new BandPreset("Dance", new short[] {
						(short) (maxBand * 450 / 1200),
						(short) (maxBand * 300 / 1200),				
						(short) (maxBand * 275 / 1200),
						(short) (maxBand * 375 / 1200),
						(short) (maxBand * 150 / 1200)}, (short) -1, false));

			if (!presetNames.contains("Deep"))
				presets.add(new BandPreset("Deep", new short[] {
						(short) (maxBand * 400 / 1200),
						(short) (maxBand * 100 / 1200),				
						(short) (maxBand * 300 / 1200),
						(short) (maxBand * 0 / 1200),
						(short) (maxBand * -350 / 1200)}, (short) -1, false));	
			
			if (!presetNames.contains("Electronic"))
				presets.add(new BandPreset("Electronic", new short[] {
						(short) (maxBand * 400 / 1200),
						(short) (maxBand * 75 / 1200),				
						(short) (maxBand * 0 / 1200),
						(short) (maxBand * 75 / 1200),
						(short) (maxBand * 400 / 1200)}, (short) -1, false));	
			
			if (!presetNames.contains("Hip-Hop"))
				presets.add(new BandPreset("Hip-Hop", new short[] {
						(short) (maxBand * 450 / 1200),
						(short) (maxBand * 200 / 1200),				
						(short) (maxBand * -100 / 1200),
						(short) (maxBand * 0 / 1200),
						(short) (maxBand * 225 / 1200)}, (short) -1, false));	
			
			if (!presetNames.contains("Jazz"))
				presets.add(new BandPreset("Jazz", new short[] {
						(short) (maxBand * 300 / 1200),
						(short) (maxBand * 200 / 1200),				
						(short) (maxBand * -100 / 1200),
						(short) (maxBand * 75 / 1200),
						(short) (maxBand * 300 / 1200)}, (short) -1, false));	

			if (!presetNames.contains("Latin"))
				presets.add(new BandPreset("Latin", new short[] {
						(short) (maxBand * 300 / 1200),
						(short) (maxBand * 0 / 1200),				
						(short) (maxBand * -100 / 1200),
						(short) (maxBand * -60 / 1200),
						(short) (maxBand * 300 / 1200)}, (short) -1, false));				
			
			if (!presetNames.contains("Loud"))
				presets.add(new BandPreset("Loud", new short[] {
						(short) (maxBand * 475 / 1200),
						(short) (maxBand * 0 / 1200),				
						(short) (maxBand * -100 / 1200),
						(short) (maxBand * -275 / 1200),
						(short) (maxBand * 300 / 1200)}, (short) -1, false));	
			
			if (!presetNames.contains("Lounge"))
				presets.add(new BandPreset("Lounge", new short[] {
						(short) (maxBand * -250 / 1200),
						(short) (maxBand * 0 / 1200),				
						(short) (maxBand * 300 / 1200),
						(short) (maxBand * -100 / 1200),
						(short) (maxBand * 125 / 1200)}, (short) -1, false));
			
			if (!presetNames.contains("Piano"))
				presets.add(new BandPreset("Piano", new short[] {
						(short) (maxBand * 275 / 1200),
						(short) (maxBand * 150 / 1200),				
						(short) (maxBand * 200 / 1200),
						(short) (maxBand * 325 / 1200),
						(short) (maxBand * 300 / 1200)}, (short) -1, false));	
			
			if (!presetNames.contains("Pop"))
				presets.add(new BandPreset("Pop", new short[] {
						(short) (maxBand * -100 / 1200),
						(short) (maxBand * 100 / 1200),				
						(short) (maxBand * 325 / 1200),
						(short) (maxBand * 100 / 1200),
						(short) (maxBand * -100 / 1200)}, (short) -1, false));	
			
			if (!presetNames.contains("R&B"))
				presets.add(new BandPreset("R&B", new short[] {
						(short) (maxBand * 450 / 1200),
						(short) (maxBand * 300 / 1200),				
						(short) (maxBand * -260 / 1200),
						(short) (maxBand * 200 / 1200),
						(short) (maxBand * 300 / 1200)}, (short) -1, false));	
			
			if (!presetNames.contains("Rock"))
				presets.add(new BandPreset("Rock", new short[] {
						(short) (maxBand * 400 / 1200),
						(short) (maxBand * 275 / 1200),				
						(short) (maxBand * -75 / 1200),
						(short) (maxBand * 150 / 1200),
						(short) (maxBand * 300 / 1200)}, (short) -1, false));	
			
        }
        
        // Selects index 1, the first device preset; with no device presets and no built-ins, the
        // Manual preset at index 0 is selected instead.
        applyPreset(presets.size() > 1 ? 1 : 0);
		// On the isSamsungN910P path the device effect stays switched on and forceWrite ends
		// false; elsewhere the device effect is disabled, so fresh defaults start turned off.
		setEnabled(false);		
    }
	
    /**
     * Retrieves the number of presets built into the device's equalizer.
     * @return the number of device presets. A value of -1 indicates an error.
     */
    short getNumberOfPresets() {
        if (getNumberOfPresetsMethod == null) {
            return -1;
        }
        
        try {
            return ((Short) getNumberOfPresetsMethod.invoke(equalizer, 
                (Object[]) null)).shortValue(); 
        } catch (Exception e) {         
            Log.e("Equalizer", "getNumberOfPresets() failed: ", e);
            return -1;
        }
    }
    
    /**
     * Retrieves the next available custom name for the equalizer's presets.
     * @return the derived preset name
     */
    @Override
    public final String getCurrentPreset() {
        // Builds the next free custom name rather than reading a selection: with Custom and Custom
        // 1 taken, it tries Custom, then Custom 1, and returns Custom 2.
        final List presetlist = Arrays.asList(getPresetNames());
        String name = "Custom";
        int suffix = 1;        
        while (presetlist.contains(name)) {
            name = "Custom " + suffix;
            suffix++;
        }
        
        return name;
    }
	
	/**
	 * Fetches the current equalizer band level.
	 */
	@Override
	public final short getBandLevel(final short band) {
		// Presets not built into the device return their cached values
		final BandPreset currentEqualizerPreset = (BandPreset) presets.get(currentPreset);
		// currentPreset must be a valid index here, so a preset has to have been applied first;
		// band is used directly as an index into the cached array.
		return currentEqualizerPreset.presetIndex != -1?
				readDeviceBandLevel(band) : currentEqualizerPreset.bandLevels[band];
	}
	
	/**
	 * Stores the current band levels under the given preset name and selects it.
	 */
	@Override
	public final void savePreset(final String presetName) {
        // The new entry copies the selected preset's cached levels and device index, so saving
        // while a device preset is selected yields an entry that reapplies that device preset.
        final BandPreset currentEqualizerPreset = (BandPreset) presets.get(currentPreset);
        final BandPreset loadedPreset = new BandPreset(presetName,
                copyBands(currentEqualizerPreset.bandLevels), currentEqualizerPreset.presetIndex, false);
        // indexOf matches by BandPreset.equals; a match is replaced in place, otherwise the entry
        // is appended, and either way it becomes the selection without a device write.
        final int currentPresetIndex = presets.indexOf(loadedPreset);
        if (currentPresetIndex == -1) {
            currentPreset = (short) presets.size();
            presets.add(loadedPreset);
        }
        else {
            presets.set(currentPresetIndex, loadedPreset);
            currentPreset = (short) currentPresetIndex;
        }
    }
	
	@Override
	public final void renamePreset(final String oldPresetName, final String newPresetName) {
        // An unknown old name throws, renaming to the same name does nothing, and the Manual entry
        // cannot be renamed.
        final int presetIndex = indexOfPreset(oldPresetName);
        if (presetIndex >= 0) {
            final BandPreset presetObject = (BandPreset) presets.get(presetIndex);
            if (!presetObject.presetName.equals(newPresetName)) {
                if (presetObject.isManual) {
                    throw new IllegalArgumentException("Manual preset cannot be renamed");
                }
                else {
                    final BandPreset renamedPresetObject = new BandPreset(newPresetName,
                            copyBands(presetObject.bandLevels), presetObject.presetIndex, false);
                    // When no entry equals the renamed copy, it takes the old entry's slot and the
                    // selection index stays as it was.
                    final int newPresetIndex = presets.indexOf(renamedPresetObject);
                    if (newPresetIndex == -1) {
                        presets.set(presetIndex, renamedPresetObject);
                    }
                    else {
                        // Another entry already equals the renamed copy: that entry is
                        // overwritten, the old object is removed by List.remove(Object), shifting
                        // later indices, and the selection moves to wherever the renamed entry
                        // ends up.
                        presets.set(newPresetIndex, renamedPresetObject);
                        presets.remove(presetObject);
                        currentPreset = (short) presets.indexOf(renamedPresetObject);
                    }

                }
            }
        }
        else {
            throw new IllegalArgumentException("Preset unknown: "
                + oldPresetName);
        }
    }
	  
	/**
	 * Sets the value for the specified equalizer band
	 * @param band the band to set
	 * @param level the level to set the band to
	 */
	@Override
	public final void setBandLevel(final short band, final short level) {
		// Any edit while another preset is selected switches to Manual: its levels become the
		// device's current levels with only this band replaced, and the selected preset's own
		// cache is left as it was.
		if (currentPreset != 0) {
            final BandPreset manualPresetObject = (BandPreset) presets.get(0);
            final short[] newBandLevels = new short[numBands];
            for (short i = 0; i < numBands; i++) {
                if (i != band) {
                    newBandLevels[i] = readDeviceBandLevel(i);
                }
                else {
                    newBandLevels[i] = level;
                }
            }
            
            manualPresetObject.bandLevels = newBandLevels;
            // Only the changed band is written, because the others already hold the values just
            // read; currentPreset is set straight to 0, since applyPreset would rewrite every
            // band.
            setDeviceBandLevel(band, level);  
            currentPreset = 0;
            return;
        }

		// Already on the Manual preset: cache the level and apply it
        final BandPreset manualEqualizerPreset = (BandPreset) presets.get(0);
        // Updates Manual's cache in place, which is why saved and renamed presets take copies;
        // band must be below numBands.
        manualEqualizerPreset.bandLevels[band] = level;
		setDeviceBandLevel(band, level);
	}
	
	/**
	 * Enables or disables the equalizer on the device.
	 * @param enabled true to enable the equalizer, false to disable
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		 // With the method lookup failed, nothing at all happens, including the band handling for
		 // isSamsungN910P.
		 if (setEnabledMethod != null) {
		        if (isSamsungN910P) {
	                 if (enabled) {
	                     // forceWrite is set before the reapply, and currentPreset reset to -1 so
	                     // applyPreset does not skip the unchanged index; together they push the
	                     // levels held back while disabled.
	                     forceWrite = true;
	                     final short preset = currentPreset;
	                     currentPreset = -1;
	                     applyPreset(preset);
	                 }
	                 else {
	                     // Zeroing runs before forceWrite is cleared, because once it is false
	                     // these writes are dropped; the cached levels are untouched, so enabling
	                     // again restores them.
	                     for (short i = 0; i < numBands; i++) {
	                         setDeviceBandLevel(i, (short) 0);
	                     }
	                     
	                     forceWrite = false;
	                 }
	                 
	                 // On this path the device effect is always switched on; the disabled state is
	                 // represented by the zeroed bands instead.
	                 try {
	                     setEnabledMethod.invoke(equalizer, 
	                         Boolean.valueOf(true));
	                 } catch (Exception e) {         
	                     Log.e("Equalizer", "setEnabled(..) failed: ", e);
	                 }
		        }
		        else {
		            try {
                        setEnabledMethod.invoke(equalizer, 
                            Boolean.valueOf(enabled));
                    } catch (Exception e) {         
                        Log.e("Equalizer", "setEnabled(..) failed: ", e);
                    }
		        }
		 }
	}
	
	@Override
	public int getBandFrequency(final short band) {
		// Values that look like Hz rather than milliHertz are scaled up by 1000
		if (getCenterFreqMethod == null) {
			return -1;
		}

		try {
			final int hertz = ((Integer) getCenterFreqMethod.invoke(equalizer, 
					Short.valueOf(band))).intValue();				
			// Each band index has its own threshold, ten times the previous one: band 2 reported
			// as 910 is under 100000 and becomes 910000, while 910000 is returned as is; bands
			// from 5 up are never scaled, and -1 means failure.
			if (band == 0 && hertz < 1000)
				return hertz * 1000;

			else if (band == 1 && hertz < 10000)
				return hertz * 1000;

			else if (band == 2 && hertz < 100000)
				return hertz * 1000;

			else if (band == 3 && hertz < 1000000)
				return hertz * 1000;

			else if (band == 4 && hertz < 10000000)
				return hertz * 1000;	
			
			else			
				return hertz;
		} catch (Exception e) {			
			Log.e("Equalizer", "getCenterFreq(..) failed: ", e);
			return -1;
		}
	}
	
	/**
	 * Returns the name of the current preset.
	 */
	@Override
	public final String getCurrentPresetName() {
        return ((BandPreset) presets.get(currentPreset)).presetName;
    }
	
	/**
	 * Returns true if the given name can be used for a custom preset, false otherwise.
	 */	
	@Override
	public final boolean isValidPresetName(final String presetName) {
        // The name must be non-empty and not "Manual".
        return (presetName != null && presetName.length() > 0) &&
            !"Manual".equals(presetName);
    }
	
	/**
	 * Removes the named preset and applies the preset selected afterwards.
	 */
	@Override
	public final void deletePreset(final String presetName) {
        // An unknown name or the Manual entry throws IllegalArgumentException; otherwise the entry
        // is removed and the selection index is adjusted to keep pointing into the list.
        final int selectedPresetIndex = indexOfPreset(presetName);
        if (selectedPresetIndex >= 0) {
            final BandPreset presetObject = (BandPreset) presets.get(selectedPresetIndex);
            if (!presetObject.isManual) {
                presets.remove(selectedPresetIndex);
                // Deleting an entry before the selection shifts it down by one: deleting index 1
                // while index 3 is selected keeps the same preset, now at index 2.
                if (selectedPresetIndex < currentPreset) {
                    currentPreset--;
                }

                // Deleting the selected entry keeps its index, which now names the following
                // entry, unless it was last: with five entries and index 4 selected, deleting
                // index 4 clamps the selection to 3.
                if (currentPreset > presets.size()-1) {
                    currentPreset = (short) (presets.size() - 1);
                }
                
                // Written directly rather than through applyPreset, because currentPreset already
                // equals this index and applyPreset would skip it.
                final BandPreset newPreset = (BandPreset) presets.get(currentPreset);
                
                // Apply the newly selected preset
                if (newPreset.presetIndex != -1) {
                    usePreset(newPreset.presetIndex);
                }
                else {
                    for (short band = 0; band < newPreset.bandLevels.length; band++) {
                        setDeviceBandLevel(band, newPreset.bandLevels[band]);
                    }
                }
            }
            else {
                throw new IllegalArgumentException("Manual preset cannot be modified");
            }
        }
        else {
            throw new IllegalArgumentException("Preset unknown: " + presetName);
        }
    }
	
	/**
	 * Returns an array containing the names of all equalizer presets, both system and
	 * custom. 
	 */
	@Override
	public final String[] getPresetNames() {
        final String[] presetNames = new String[presets.size()];
        for (int i = 0; i < presets.size(); i++) {
            presetNames[i] = ((BandPreset) presets.get(i)).presetName;
        }
        
        return presetNames;
    }
	
	/**
	 * Sets the current preset of the equalizer.     
	 * @param presetName the name of the preset
	 */
	@Override
	public final void setCurrentPreset(final String presetName) {
        // Unknown names throw IllegalArgumentException; choosing the already selected preset
        // writes nothing, because applyPreset skips an unchanged index.
        final int presetIndex = indexOfPreset(presetName);
        if (presetIndex >= 0) {
            applyPreset(presetIndex);
        }
        else {
            throw new IllegalArgumentException("Preset unknown: "
                    + presetName);
        }
    }
	
	/**
	 * Returns an array containing only the names of custom presets. The Manual
	 * preset is excluded in this case.
	 */
	@Override
	public final String[] getCustomPresetNames() {
        final String[] presetNames = new String[presets.size() - 1];
        for (int i = 1; i < presets.size(); i++) {
            presetNames[i - 1] = ((BandPreset) presets.get(i)).presetName;
        }
        
        return presetNames;
    }
	
	/**
	 * Parses a string in the getDefaultPresetName format and restores the presets, the selection
	 * and the enabled state, returning true only when that succeeds; a null string or any failure
	 * rebuilds the defaults and returns false.
	 */
	@Override
	public final boolean isPresetSaved(final String presetData) {
        if (presetData != null) {
            try    {
                // The list is cleared before parsing, so a failure partway leaves it partial until
                // populatePresets rebuilds it below; currentPreset is not reset here.
                presets.clear();
                // The format is the enabled flag, the selected index, then each preset's text, all
                // split on ';', so no preset text may contain one; a missing ';' makes substring
                // throw and the defaults are used.
                final int enabledIndicator = presetData.indexOf(";");
                // parseBoolean yields true only for true in any letter case; any other text means
                // disabled rather than an error.
                final boolean enabled = Boolean.parseBoolean(presetData.substring(0, enabledIndicator));
                int previousIndex = enabledIndicator;
                final int indicatorIndex = presetData.indexOf(';', previousIndex+1);
                final short currentLevelIndex = Short.parseShort(presetData.substring(previousIndex+1, indicatorIndex));
                previousIndex = indicatorIndex;
                
                int currentIndex = presetData.indexOf(';', previousIndex+1);
                while (currentIndex != -1) {
                    final BandPreset presetObject = BandPreset
                    .fromString(presetData.substring(previousIndex+1, currentIndex));
                    
                    // If the band levels do not match the current number of bands,
                    // reinitialize the presets with the defaults.
                    if ((presetObject.bandLevels != null) &&
                            presetObject.bandLevels.length != numBands) {
                        populatePresets();
                        return false;
                    }
                    
                    presets.add(presetObject);
                    previousIndex = currentIndex;
                    currentIndex = presetData.indexOf(';', previousIndex+1);
                }

                final BandPreset presetObject = BandPreset
                .fromString(presetData.substring(previousIndex+1));
                
                // If the band levels do not match the current number of bands,
                // reinitialize the presets with the defaults.
                if ((presetObject.bandLevels != null) &&
                        presetObject.bandLevels.length != numBands) {
                    populatePresets();
                    return false;
                }
                
                presets.add(presetObject);
                // The saved index must lie inside the restored list, or the exception is caught
                // below and the defaults are built; with currentPreset at -1 from a constructor,
                // this writes the preset.
                applyPreset(currentLevelIndex);
                // Applied after the preset so that, when isSamsungN910P holds, enabling reapplies
                // the restored levels with writes allowed.
                setEnabled(enabled); 
                return true;
            }
            catch (Exception e) {
                Log.e("Equalizer", "Faield to restore eq properties: ", e);
            }
        }
        
        // Either presetData is not set, or an exception occurred
        // while parsing.
        populatePresets();
        return false;
    }
	
	/**
	 * Returns the minimum and maximum band levels supported by the equalizer.
	 */
	@Override
	public short[] getBandLevels() {
		// Returns the platform level range with the minimum at index 0 and the maximum at index 1,
		// which populatePresets scales the built-ins by; null on failure.
		if (getBandLevelMethod == null) {
			return null;
		}

		try {
			return (short[]) getBandLevelRangeMethod.invoke(equalizer,
					(Object[]) null);				
		} catch (Exception e) {			
			Log.e("Equalizer", "getBandLevelRange() failed: ", e);
			return null;
		}	        
	}
	
	/**
	 * Gets and returns the number of bands provided for by the equalizer.
	 */
	@Override
	public short getBandCount() {
		if (getNumberOfBandsMethod == null) {
			return -1;
		}

		try {
			return ((Short) getNumberOfBandsMethod.invoke(equalizer, 
					(Object[]) null)).shortValue();				
		} catch (Exception e) {			
			Log.e("Equalizer", "getNumberOfBands() failed: ", e);
			return -1;
		}	
	}
	
	/**
	 * Serializes the enabled state, the current preset and all presets.
	 */
	@Override
	public final String getDefaultPresetName() {
        // Writes the enabled flag, the selected index and each preset's toString, joined by ';'
        // for isPresetSaved to split again; with the effect off and index 1 selected, the text
        // starts false;1; and the trailing ';' is dropped.
        final StringBuilder presetData = new StringBuilder(128);
        presetData.append(isEnabled()).append(";")
            .append(currentPreset).append(";");
        for (int i = 0; i < presets.size(); i++) {
            presetData.append(((BandPreset) presets.get(i)).toString());
            presetData.append(";");
        }
        
        presetData.deleteCharAt(presetData.length()-1);
        return presetData.toString();   
    }
	
	@Override
	public boolean isEnabled() {
		if (getEnabledMethod == null) {
			return false;
		}

		try {
			return ((Boolean) getEnabledMethod.invoke(equalizer,
					(Object[]) null)).booleanValue();				
		} catch (Exception e) {			
			Log.e("Equalizer", "getEnabled(..) failed: ", e);
			return false;
		}	
	}
	
	/**
	 * Releases the underlying equalizer.
	 */
	@Override
	public void reset() {
		if (releaseMethod == null) {
			return;
		}

		try {
			 releaseMethod.invoke(equalizer,
					(Object[]) null);				
		} catch (Exception e) {			
			Log.e("Equalizer", "release() failed: ", e);
		}	
	}
}
