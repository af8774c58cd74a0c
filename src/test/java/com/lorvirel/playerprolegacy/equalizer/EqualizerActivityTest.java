/*
 * Drives the effects screen the way the player opens it, over effects set up by a real playback
 * service. The helpers work the screen's controls the way a user would: seekbar drags, clicks on
 * list items and the name dialog. Most results are read back from the reflective equalizer that
 * AudioEffects holds. Each test first starts the service and then opens the screen, because the
 * screen reads the effects the service created. One test reopens both to check that settings
 * persist, and another turns on the sound pack before the service starts.
 */
package com.lorvirel.playerprolegacy.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lorvirel.playerprolegacy.MediaPlaybackService;
import com.lorvirel.playerprolegacy.R;
import host.audiofx.DeviceEqualizer;
import host.soundpack.SoundPack;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The effects screen as the player opens it, over the effects the playback service set up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizer.class)
public class EqualizerActivityTest {
    private Application app;
    private SoundPack pack;
    private ActivityController<EqualizerActivity> screen;
    private EqualizerActivity activity;
    /**
     * Kept between calls so that startService can destroy the old service before building a new
     * one; the reopen test depends on this.
     */
    private ServiceController<MediaPlaybackService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the playback service, which sets the effects up once it (and the sound pack, when
     * used) is ready.
     */
    private void startService() {
        if (service != null) {
            service.destroy();
        }
        service = Robolectric.buildService(MediaPlaybackService.class).create();
        // The service finishes setting up the effects in posted work, so the main looper must run
        // before the screen reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() {
        // The "fullscreen" extra is set to false for every test.
        screen = Robolectric.buildActivity(EqualizerActivity.class,
                new Intent(app, EqualizerActivity.class).putExtra("fullscreen", false)).setup();
        activity = screen.get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String label(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void drag(int id, int progress) {
        SeekBar bar = view(id);
        // The listener is called by hand around setProgress. Whatever the screen does only at the
        // end of a drag runs as it would for a real touch.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private AlertDialog dialog() {
        // Idles first so that a dialog posted by the last click is shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void pick(String item) {
        AlertDialog dialog = dialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        // The item is found by its label, so the tests don't depend on the menu order.
        shadowOf(dialog).clickOnItem(Arrays.asList(items).indexOf(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the name into the open name dialog; false if its button refuses it. */
    private boolean name(String name) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.preset)).setText(name);
        // A blank or refused name keeps the positive button disabled. Reporting false lets a test
        // assert the refusal without dismissing the dialog.
        if (!dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()) {
            return false;
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private ReflectiveEqualizer equalizer() {
        return (ReflectiveEqualizer) AudioEffects.getEqualizer();
    }

    @Test
    public void bandsShowAndAMovedBandReachesTheEqualizer() {
        startService();
        open();
        assertEquals(View.VISIBLE, view(R.id.eq_band5).getVisibility());
        // The default equalizer has five bands, so the sixth band row stays hidden.
        assertEquals(View.GONE, view(R.id.eq_band6).getVisibility());
        assertEquals("60", label(R.id.eq_band1_freq));
        assertEquals("14K", label(R.id.eq_band5_freq));
        assertEquals("-15", label(R.id.eq_band3_minrange));
        assertEquals("15", label(R.id.eq_band3_maxrange));

        // The seekbar is centred on 1500, so a drag to 2400 sets a level of 2400 - 1500 = 900.
        drag(R.id.eq_band3_seekbar, 2400);
        assertEquals(900, equalizer().readDeviceBandLevel((short) 2));
        // A band moved by hand switches the shown preset to "Manual".
        assertEquals("Manual", label(R.id.presets_spinner));
        assertTrue(view(R.id.eq_band3_icon).isSelected());

        // Clicking the selected band icon resets that band to level 0, which puts its seekbar back
        // at the centre, 1500.
        view(R.id.eq_band3_icon).performClick();
        assertEquals(0, equalizer().readDeviceBandLevel((short) 2));
        assertEquals(1500, ((SeekBar) view(R.id.eq_band3_seekbar)).getProgress());
    }

    @Test
    public void aPresetSetsTheBands() {
        startService();
        open();
        view(R.id.presets_spinner).performClick();
        pick("Rock");
        assertEquals("Rock", label(R.id.presets_spinner));
        // Rock sets band 1 to +500 and band 3 to -93, so the bars read 2000 and 1407 when their
        // centre is 1500.
        assertEquals(1500 + 500, ((SeekBar) view(R.id.eq_band1_seekbar)).getProgress());
        assertEquals(1500 - 93, ((SeekBar) view(R.id.eq_band3_seekbar)).getProgress());
        assertEquals(-93, equalizer().readDeviceBandLevel((short) 2));
    }

    @Test
    public void aCustomPresetIsSavedRenamedAndDeleted() {
        startService();
        open();
        // A drag to 900 sets band 2 to 900 - 1500 = -600; this is the level the rename is later
        // checked to keep.
        drag(R.id.eq_band2_seekbar, 900);
        view(R.id.eq_save).performClick();
        // A single space is refused, so the name dialog stays open for the real name on the next
        // line.
        assertFalse(name(" "));
        assertTrue(name("Mine"));
        assertEquals("Mine", label(R.id.presets_spinner));

        view(R.id.eq_edit).performClick();
        pick("Mine");
        pick("Rename");
        assertTrue(name("Ours"));
        assertEquals("Ours", label(R.id.presets_spinner));
        // The renamed preset keeps the -600 set before it was saved.
        assertEquals(-600, equalizer().getBandLevel((short) 1));

        view(R.id.eq_edit).performClick();
        pick("Ours");
        pick("Delete");
        assertEquals("Preset deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(Arrays.asList(equalizer().getPresetNames()).contains("Ours"));
    }

    @Test
    public void theEqualizerIsEnabledAndDisabled() {
        startService();
        open();
        // The equalizer starts disabled, and each click on the switch flips it.
        assertFalse(equalizer().isEnabled());
        view(R.id.eq_enabled).performClick();
        assertTrue(equalizer().isEnabled());
        view(R.id.eq_enabled).performClick();
        assertFalse(equalizer().isEnabled());
    }

    @Test
    public void bassBoostAndVirtualizerStrength() {
        startService();
        open();
        // Moving the virtualizer bar also turns the virtualizer on.
        drag(R.id.eq_virtualizer, 600);
        assertEquals(600, AudioEffects.getVirtualizer().getStrength());
        assertTrue(AudioEffects.getVirtualizer().isEnabled());

        // A quarter turn of the knob, clockwise, from its lowest position
        View knob = view(R.id.eq_bassboost);
        // The touch points are placed around the knob's centre: down 10 px below it, up 10 px to
        // its left.
        float c = knob.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c, c + 10, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, c - 10, c, 0));
        assertEquals(333, AudioEffects.getBassBoost().getStrength());
        assertTrue(AudioEffects.getBassBoost().isEnabled());
    }

    @Test
    public void aReverbIsChosen() {
        startService();
        open();
        assertEquals("None", label(R.id.eq_enveffect));
        view(R.id.eq_enveffect).performClick();
        // After "Large hall" is picked, the test expects the reverb to report a strength of 5.
        pick("Large hall");
        assertEquals("Large hall", label(R.id.eq_enveffect));
        assertEquals(5, AudioEffects.getReverb().getStrength());
    }

    @Test
    public void settingsPersistAcrossAReopen() {
        startService();
        open();
        view(R.id.presets_spinner).performClick();
        pick("Jazz");
        view(R.id.eq_enabled).performClick();
        drag(R.id.eq_virtualizer, 400);
        view(R.id.eq_enveffect).performClick();
        pick("Plate");
        // The screen is torn down fully, and startService below destroys and rebuilds the service.
        // Any values that come back must come from saved settings.
        screen.pause().stop().destroy();

        startService();
        open();
        assertEquals("Jazz", label(R.id.presets_spinner));
        assertTrue(equalizer().isEnabled());
        assertEquals(400, ((SeekBar) view(R.id.eq_virtualizer)).getProgress());
        assertEquals("Plate", label(R.id.eq_enveffect));
    }

    @Test
    public void withTheSoundPackTheBandsReachIt() {
        pack = SoundPack.install(app);
        // The preference must be committed before the service starts, since the service chooses
        // between the pack and the device effects while setting up.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_dsp_pack", true).commit();
        startService();
        open();
        // The preamp bar is shown in this sound-pack setup.
        assertEquals(View.VISIBLE, view(R.id.eq_preamp).getVisibility());
        drag(R.id.eq_band2_seekbar, 2000);
        // With the pack in use, the band level goes to the pack's array (2000 - 1500 = 500)
        // instead of the device equalizer.
        assertEquals(500, pack.bandLevels[1]);
        view(R.id.eq_enabled).performClick();
        assertTrue(pack.equalizerOn);
        drag(R.id.eq_preamp, 700);
        assertEquals(700, pack.preamp);
        drag(R.id.eq_virtualizer, 300);
        assertEquals(300, pack.virtualizerStrength);
    }
}
