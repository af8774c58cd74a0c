/*
 * Connects ReflectiveEqualizer's level state to the sound pack service. The overrides push single
 * band levels, the enabled flag and the preamp, and the constructor sends the full state once.
 * That one-time send is needed because the base constructor restores the presets while service is
 * still null, so band changes made then reach only the local state.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.os.RemoteException;
import android.util.Log;

import com.lorvirel.soundpack.SoundPackService;

/**
 * The sound pack's equalizer, with ReflectiveEqualizer's presets and rules over the pack's five
 * bands (-15..15 dB). The pack gets a band by setBandLevel, all bands by setBandLevels, the on/off
 * state by setEqualizerEnabled and the preamp (0..1000, 500 = unchanged) by setPreamp.
 */
public final class DspEqualizer extends ReflectiveEqualizer {

	/**
	 * One entry per band. Its length gives the band count passed to the base constructor and
	 * returned by getBandCount, and its values are what getBandFrequency reports.
	 */
	private static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};

	/**
	 * Null while the base constructor restores the presets; they are sent once it is set.
	 */
	private final SoundPackService service;
	/**
	 * Has no initializer, which would overwrite the state the base constructor restores.
	 */
	private boolean enabled;
	/**
	 * Assigned by its initializer after the base constructor returns, then sent to the service
	 * along with the levels.
	 */
	private short preamp = 500;

	public DspEqualizer(SoundPackService service, String presets) {
		super((short) CENTER_FREQUENCIES.length, presets);
		this.service = service;
		int[] levels = new int[CENTER_FREQUENCIES.length];
		for (short i = 0; i < levels.length; i++) {
			// Collects the levels the base constructor restored, so they go to the service in one
			// setBandLevels call.
			levels[i] = getBandLevel(i);
		}
		try {
			service.setBandLevels(levels);
			service.setPreamp(preamp);
			service.setEqualizerEnabled(enabled);
		} catch (RemoteException e) {
			Log.e("DspEqualizer", "Failed to set up the equalizer: ", e);
		}
	}

	@Override
	void setDeviceBandLevel(short band, short level) {
		if (service != null) {
			try {
				service.setBandLevel(band, level);
			} catch (RemoteException e) {
				Log.e("DspEqualizer", "setBandLevel(..) failed: ", e);
			}
		}
	}

	/**
	 * All presets of the pack are held as levels, so the current preset has the band's level.
	 */
	@Override
	short readDeviceBandLevel(short band) {
		return getBandLevel(band);
	}

	@Override
	short getNumberOfPresets() {
		return 0;
	}

	@Override
	public short getBandCount() {
		return (short) CENTER_FREQUENCIES.length;
	}

	@Override
	public short[] getBandLevels() {
		// The lowest and highest band level in hundredths of a dB, which is the pack's -15..15 dB.
		return new short[] {-1500, 1500};
	}

	@Override
	public int getBandFrequency(short band) {
		return CENTER_FREQUENCIES[band];
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enable) {
		enabled = enable;
		if (service != null) {
			try {
				service.setEqualizerEnabled(enable);
			} catch (RemoteException e) {
				Log.e("DspEqualizer", "setEnabled(..) failed: ", e);
			}
		}
	}

	@Override
	public boolean isBassEnabled() {
		return true;
	}

	@Override
	public short getBassStrength() {
		// The bass strength slot carries the preamp, so the bass control sets the preamp.
		return preamp;
	}

	@Override
	public void setBassStrength(short level) {
		preamp = level;
		try {
			service.setPreamp(level);
		} catch (RemoteException e) {
			Log.e("DspEqualizer", "setBassStrength(..) failed: ", e);
		}
	}

	/**
	 * The equalizer lives in the sound pack, which ends it with its own service.
	 */
	@Override
	public void reset() {
	}
}
