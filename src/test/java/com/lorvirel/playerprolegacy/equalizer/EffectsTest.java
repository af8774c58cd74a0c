package com.lorvirel.playerprolegacy.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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
 * The effects and the preset rules through the calls the effects screen makes on them. The screen
 * itself waits for the playback service to build (EqualizerActivity needs AudioEffects, which
 * needs MediaPlaybackService).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizer.class)
public class EffectsTest {

    @Test
    public void movedBandReachesTheSessionAndThePresetBecomesManual() {
        ReflectiveEqualizer eq = new ReflectiveEqualizer(7, null);
        eq.setCurrentPreset("Rock");
        eq.setBandLevel2((short) 2, (short) 900);
        assertEquals("Manual", eq.getCurrentPresetName());
        assertEquals(900, eq.readDeviceBandLevel((short) 2));
        assertEquals(1500 * 400 / 1200, eq.getBandLevel2((short) 0));
    }

    @Test
    public void customPresetIsSavedRenamedAndDeleted() {
        ReflectiveEqualizer eq = new ReflectiveEqualizer(7, null);
        assertFalse(eq.deletePreset(""));
        assertFalse(eq.deletePreset("Manual"));
        eq.setBandLevel2((short) 1, (short) -600);
        String name = eq.getCurrentPreset();
        assertEquals("Custom", name);
        eq.loadPreset(name);
        eq.renamePreset(name, "Mine");
        assertEquals("Mine", eq.getCurrentPresetName());
        assertEquals(-600, eq.getBandLevel2((short) 1));
        assertTrue(Arrays.asList(eq.getCustomPresetNames()).contains("Mine"));
        eq.savePreset("Mine");
        assertFalse(Arrays.asList(eq.getPresetNames()).contains("Mine"));
    }

    @Test
    public void stateSurvivesSerialization() {
        ReflectiveEqualizer eq = new ReflectiveEqualizer(7, null);
        eq.setCurrentPreset("Jazz");
        eq.setEnabled3(true);
        ReflectiveEqualizer again = new ReflectiveEqualizer(7, eq.getDefaultPresetName());
        assertEquals("Jazz", again.getCurrentPresetName());
        assertTrue(again.isEnabled());
    }

    @Test
    public void reverbAndStrengthEffects() {
        Application app = RuntimeEnvironment.getApplication();
        NativeReverb reverb = new NativeReverb(app, "4");
        assertEquals("Medium hall", reverb.getCurrentName());
        assertTrue(reverb.usePreset((short) 6));
        assertEquals("6", reverb.getDefaultName());

        Virtualizer virtualizer = new Virtualizer(7, "Virtualizer;strength=300;enabled=true");
        virtualizer.setStrength((short) 700);
        assertEquals("Virtualizer;strength=700;enabled=true", virtualizer.serialize());
    }

    @Test
    public void dspEffectsReachTheSoundPack() {
        SoundPack pack = SoundPack.install(RuntimeEnvironment.getApplication());
        SoundPackService service = SoundPackServiceStub.asInterface(pack);
        DspEqualizer eq = new DspEqualizer(service, null);
        eq.setCurrentPreset("Rock");
        eq.setBandLevel2((short) 4, (short) 300);
        eq.setEnabled3(true);
        eq.setBassStrength((short) 800);
        assertArrayEquals(new int[] {500, 343, -93, 187, 300}, pack.bandLevels);
        assertTrue(pack.equalizerOn);
        assertEquals(800, pack.preamp);

        new DspVirtualizer(service, "wide", "Virtualizer;strength=400;enabled=true");
        assertEquals("wide", pack.virtualizerMode);
        assertEquals(400, pack.virtualizerStrength);
        assertTrue(pack.virtualizerOn);
    }
}
