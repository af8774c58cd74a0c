package com.lorvirel.playerprolegacy.equalizer;

/**
 * Base class for a strength effect whose strength and on/off state can be
 * written to and read back from a string.
 */
public abstract class EqualizerPreset implements StrengthEffect {

	/**
	 * Produces "name;strength=N;enabled=B", which deserialize reads back by key.
	 */
	@Override
	public final String serialize() {
		StringBuffer builder = new StringBuffer();
		builder.append(this.getName());
		builder.append(";strength=").append(this.getStrength());
		builder.append(";enabled=").append(this.isEnabled());
		return builder.toString();
	}

	/**
	 * Returns false, leaving the effect unchanged, when the input is null, has no strength key, or
	 * has a strength that is not a short. A missing enabled key applies the strength with the
	 * effect turned off.
	 */
	public final boolean deserialize(final String serialized) {
		boolean result = false;
		
		if (serialized != null) {
			int index = serialized.indexOf("strength=");
			String value;
			if (index != -1) {
				int loc1 = serialized.indexOf(";", index);
				if (loc1 != -1) {
					value = serialized.substring(index + "strength=".length(),
							loc1);
				} else {
					value = serialized.substring(index + "strength=".length());
				}

				short level;
				try {
					level = Short.parseShort(value);
				} catch (NumberFormatException nfe) {
					// The code always serializes out the strength as a number,
					// so this should only ever occur if the data has been hand
					// edited.
					return result;
				}

				index = serialized.indexOf("enabled=");
				if (index != -1) {
					loc1 = serialized.indexOf(";", index);
					if (loc1 != -1) {
						value = serialized.substring(
								index + "enabled=".length(), loc1);
					} else {
						value = serialized.substring(index
								+ "enabled=".length());
					}

					try {
						// Boolean.parseBoolean never throws, and any text other than "true", in
						// any case, reads as false.
						result = Boolean.parseBoolean(value);
					} catch (NumberFormatException nfe) {
						return result;
					}
				}

				this.setStrength(level);
				this.setEnabled(result);

				result = true;
			}
		}

		return result;
	}

}
