/*
 * Checks the equalizer and reverb models on their own, without the effects screen. The reflective
 * equalizer is driven straight through its preset calls. Unreadable settings are shown to fall
 * back to defaults. A sound-pack equalizer is shown to push its saved preset and on-state into the
 * pack when it is built again from what an earlier one saved.
 */
package com.lorvirel.playerprolegacy.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorvirel.soundpack.SoundPackService;
import com.lorvirel.soundpack.SoundPackServiceStub;
import host.audiofx.DeviceEqualizer;
import host.soundpack.SoundPack;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The preset rules and the restore paths the effects screen rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizer.class)
public class EffectsTest {

    @Test
    public void presetRules() {
        // A null settings string builds the equalizer with its defaults, so the preset list starts
        // complete.
        ReflectiveEqualizer eq = new ReflectiveEqualizer(7, null);
        // The rename must throw before it changes anything; reaching fail means the fixed "Manual"
        // entry was accepted as a rename source.
        try {
            eq.renamePreset("Manual", "Mine");
            fail("Manual renamed");
        } catch (IllegalArgumentException expected) {
        }
        // Renaming onto a taken name replaces that preset
        int count = eq.getPresetNames().length;
        // Jazz is made current first, so the rename below shows that the current preset follows
        // its new name.
        eq.setCurrentPreset("Jazz");
        eq.renamePreset("Jazz", "Rock");
        assertEquals(count - 1, eq.getPresetNames().length);
        assertEquals("Rock", eq.getCurrentPresetName());
        // The expected level works out to 1500*300/1200 = 375. In aPresetSetsTheBands the old Rock
        // preset gives band 0 a level of 500, so the old Rock levels are gone.
        assertEquals(1500 * 300 / 1200, eq.getBandLevel((short) 0));
        // Deleting a preset before the current one keeps the current one
        eq.deletePreset("Flat");
        // Flat sits before the current preset in the list, so deleting it shifts the current
        // index; the name must still come out as Rock.
        assertEquals("Rock", eq.getCurrentPresetName());
        assertFalse(Arrays.asList(eq.getPresetNames()).contains("Flat"));
    }

    @Test
    public void unreadableSettingsGiveTheDefaults() {
        // The settings string does not parse, so every setting falls back to its default rather
        // than keeping the part that was read.
        ReflectiveEqualizer eq = new ReflectiveEqualizer(7, "true;3;broken");
        assertEquals("Flat", eq.getCurrentPresetName());
        assertFalse(eq.isEnabled());
        // The reverb gets an unreadable settings string too and must fall back to "None".
        assertEquals("None", new NativeReverb(RuntimeEnvironment.getApplication(), "x").getCurrentName());
    }

    @Test
    public void theSoundPackGetsTheRestoredEqualizer() {
        SoundPack pack = SoundPack.install(RuntimeEnvironment.getApplication());
        SoundPackService service = SoundPackServiceStub.asInterface(pack);
        // The first sound-pack equalizer starts from defaults and is then set to Rock and enabled,
        // which gives it a saved state to hand over.
        DspEqualizer saved = new DspEqualizer(service, null);
        saved.setCurrentPreset("Rock");
        saved.setEnabled(true);
        // The pack's state is cleared here so the asserts below can only pass if the second
        // equalizer writes it again.
        pack.bandLevels = new int[0];
        pack.equalizerOn = false;

        // Only the string the first equalizer returns is passed on, so the restore rests on that
        // string alone.
        new DspEqualizer(service, saved.getDefaultPresetName());
        // These are Rock's five band levels; band 0 at 500 matches the 1500 + 500 seekbar position
        // asserted in EqualizerActivityTest.
        assertArrayEquals(new int[] {500, 343, -93, 187, 375}, pack.bandLevels);
        assertTrue(pack.equalizerOn);
    }
}
