/*
 * Converts an equalizer preset to and from one comma-separated line. toString writes name, id and
 * presetIndex, and adds the manual flag and every band level only when presetIndex is -1.
 * fromString reads either form back; a three-field line gives a device preset with null levels.
 * Because equals, hashCode and compareTo look only at presetName, sorting and collection lookups
 * treat presets with the same name as one, whatever their levels.
 */
package com.lorvirel.playerprolegacy.equalizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Identity, equality, hashing and ordering use presetName only, so list lookups by object behave
 * as lookups by name.
 */
final class BandPreset implements Comparable {
	
    /**
     * Never assigned, so it is always serialized as 0 and the parsed value is discarded.
     */
    public short id;
    /**
     * Must not be null: equals, hashCode and compareTo all dereference it.
     */
    public String presetName;
    /**
     * -1 marks a level-based preset; any other value is written to the line alone, with no flag or
     * levels.
     */
    public short presetIndex;
	/**
	 * Stored as passed, without a copy, so later writes to the caller's array change this preset.
	 */
	public short[] bandLevels;
	public boolean isManual;
	
	public BandPreset(final String presetName, final short[] bandLevels,
			final short presetIndex, final boolean isManual) {
		this.presetName = presetName;
		this.bandLevels = bandLevels;
		this.presetIndex = presetIndex;
		this.isManual = isManual;
	}
	
	/**
     * Initializes an EqualizerPreset object from the given string.
     * 
     * @param preset the preset data
     * @return the initialized preset
     */
    public static BandPreset fromString(final String preset) {
        // Fields are separated by commas, so a name containing a comma breaks parsing. With only
        // three fields ("Rock,0,3") the result is a device preset with no band levels; five or
        // more fields give a level-based preset.
        BandPreset nbandPreset = null;
            // Parse data: preset name, id, preset index, manual flag, band levels
            int setIndex = preset.indexOf(",");
            // With no comma at all, indexOf gives -1 and substring throws, so a bare name is
            // rejected.
            final String presetName = preset.substring(0, setIndex);
            int indexOfSet = setIndex;
            setIndex = preset.indexOf(',', indexOfSet+1);
            // A non-numeric second field still throws NumberFormatException here.
            final short presetId = Short.valueOf(preset.substring(indexOfSet+1, setIndex)).shortValue();
            indexOfSet = setIndex;
            setIndex = preset.indexOf(',', indexOfSet+1);
            // A third comma selects the long form: "Flat,0,-1,false,3,0" gives name Flat, index
            // -1, manual false and levels {3, 0}.
            if (setIndex != -1) {
                final short presetIndex = Short.parseShort(preset.substring(indexOfSet+1, setIndex));
                indexOfSet = setIndex;
                setIndex = preset.indexOf(',', indexOfSet+1);
                // parseBoolean yields true only for "true" in any letter case. With no comma after
                // the flag, this substring throws, so the long form needs at least one level.
                final boolean isManual = Boolean.parseBoolean(preset.substring(indexOfSet+1, setIndex));
                final List levels = new ArrayList();
                indexOfSet = setIndex;
                setIndex = preset.indexOf(',', indexOfSet+1);
                // Each comma closes one level; the text after the last comma is added after the
                // loop.
                while (setIndex != -1) {
                    levels.add(Short.valueOf(preset.substring(indexOfSet+1, setIndex)));
                    indexOfSet = setIndex;
                    setIndex = preset.indexOf(',', indexOfSet+1);
                }   
                
                levels.add(Short.valueOf(preset.substring(indexOfSet+1)));
                short[] bandLevels = new short[levels.size()];
                for (int i = 0; i < levels.size(); i++) {
                    bandLevels[i] = ((Short) levels.get(i)).shortValue();
                }
                
                nbandPreset = new BandPreset(presetName, bandLevels, presetIndex, isManual);
            }
            else {
                // Short form: for example, "Pop,0,7" gives index 7, null levels and isManual
                // false.
                final short presetIndex = Short.parseShort(preset.substring(indexOfSet+1));
                nbandPreset = new BandPreset(presetName, null, presetIndex, false); 
            }

        return nbandPreset;
    }

	/**
	 * Compares two equalizer presets lexicographically, using the preset name.
	 */
    @Override
	public final int compareTo(final Object another) {
		final BandPreset preset = (BandPreset) another;
		// Case-sensitive, so "Rock" sorts before "jazz" because uppercase letters come first.
		return this.presetName.compareTo(preset.presetName);
	}

    /**
     * Indicates whether this preset is equal to the given object. Two presets
     * are equal if their names are identical. 
     * @param object the object to compare to
     * @return true if equal, false otherwise
     */
    @Override
    public final boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        
        if (object instanceof BandPreset) {
            final BandPreset preset = (BandPreset) object;
            // Levels, index and the manual flag are ignored.
            return presetName.equals(preset.presetName); 
        }
        else {
            return false;
        }
    }

    /**
     * Returns the hash code of this preset object, using the preset name.
     * @return the name's hash code
     */
    @Override
    public final int hashCode() {
        return presetName.hashCode();
    }
	
	/**
	 * Returns the string representation of this preset, which essentially saves the preset data.
	 */
	@Override
	public final String toString() {
        final StringBuilder presetStringBuilder = new StringBuilder(128);
        presetStringBuilder.append(presetName).append(",")
            .append(id).append(",")
            .append(presetIndex);
        // Only level-based presets (presetIndex -1) write the manual flag and their levels; for
        // example, "Flat,0,-1,false,0,0,0,0,0".
        if (presetIndex == -1) {
            // bandLevels must be non-null here, since its length is read.
            presetStringBuilder.append(",").append(isManual).append(",");
            for (int i = 0; i < bandLevels.length; i++) {
                presetStringBuilder.append(bandLevels[i]);
                presetStringBuilder.append(",");
            }
            
            // Drops the comma after the last level. With an empty level array it drops the one
            // after the flag instead, giving for example "A,0,-1,true".
            presetStringBuilder.deleteCharAt(presetStringBuilder.length()-1);
        }
            
        return presetStringBuilder.toString();  
    }
}
