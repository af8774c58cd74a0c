/*
 * Robolectric tests that place each home-screen widget provider on a shadow AppWidgetManager host,
 * start playback through MusicUtils against a bound MediaPlaybackService, and read the views the
 * host would show. Each test begins with two library tracks, a created service and a binding to
 * it, and ends by unbinding and destroying that service. After every action the tests idle the
 * main looper so work queued there has run before any view is read. The tap helper plays the
 * launcher's part: it clicks a widget view, takes the start intent its PendingIntent queued, and
 * hands it to the running service by hand.
 */
package com.lorvirel.playerprolegacy.widget;

import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.ContextHolder;
import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MediaPlaybackService;
import com.lorvirel.playerprolegacy.MediaPlaybackServiceTest;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

import host.media.MediaFiles;
import host.media.MediaLibrary;
import host.media.TagRetriever;

import host.wallpaper.HomeWallpaper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The home-screen widgets placed on a host and drawn by the playback service as it plays. */
@RunWith(RobolectricTestRunner.class)
public class MediaAppWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the real manager: createWidget returns a new widget id for a provider and layout,
     * and getViewFor returns the view the host holds for that id.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private ServiceController<MediaPlaybackService> controller;
    private ContextHolder token;
    /**
     * Assigned by the callback passed to bind in setUp, not by the constructor.
     */
    private IMediaPlaybackService service;
    private long[] tracks;

    @Before
    public void setUp() {
        // Storage is marked mounted before any track is added or the service is created, so both
        // see mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both tracks share artist and album and carry track numbers 1 and 2, which is why the
        // widgets later show "1/2" while the first plays.
        tracks = new long[] {
                MediaLibrary.addTrack(app, "One", "Ana Reis", "Coastline", "Pop", 2011, 1),
                MediaLibrary.addTrack(app, "Two", "Ana Reis", "Coastline", "Pop", 2011, 2) };
        controller = Robolectric.buildService(MediaPlaybackService.class).create();
        token = MediaPlaybackServiceTest.bind(app, controller.get(), bound -> service = bound);
    }

    @After
    public void tearDown() {
        // The binding from setUp is released before the service is destroyed.
        MusicUtils.unbindFromService(token);
        controller.destroy();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including those the service posts while
        // drawing the widgets.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int widget, int id) {
        // Fails with a ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
    }

    /** Taps a view of the widget; its PendingIntent starts the service, which runs the command. */
    private void tap(int widget, int id) {
        widgets.getViewFor(widget).findViewById(id).performClick();
        idle();
        // Robolectric only records a started service, so the intent queued by the click is popped
        // from the shadow application and passed to the same service instance, with flags 0 and
        // start id 2.
        controller.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        idle();
    }

    @Test
    public void widgetsShowThePlayingTrack() throws Exception {
        int classic = widgets.createWidget(MediaAppWidgetProvider.class, R.layout.widget_home_classic);
        int small = widgets.createWidget(MediaAppWidgetProviderSmall.class, R.layout.widget_home_small);
        int medium = widgets.createWidget(MediaAppWidgetProviderMedium.class, R.layout.widget_home_medium);
        int plus = widgets.createWidget(MediaAppWidgetProviderPlus.class, R.layout.widget_home_plus);
        int large = widgets.createWidget(MediaAppWidgetProviderLarge.class, R.layout.widget_home_large);
        // The other built-in skins, one of them tinted, and repeat-current drawn over its button.
        PlayerProSettings settings = PlayerProSettings.createImmediate(app);
        // Skins are set per widget id, so the classic, small and plus widgets keep the default
        // skin.
        settings.setWidgetSkin("neutral", medium);
        settings.setWidgetSkin("custom", large);
        settings.setWidgetSkinColor(Color.BLUE, large);

        // Index 0 starts at "One"; rating 4 and repeat mode 1 are set after playback starts, so
        // the widgets must redraw to show them.
        MusicUtils.playAll(app, tracks, 0);
        service.setRating(4);
        service.setRepeatMode(1);
        idle();
        for (int widget : new int[] { classic, small, medium, plus, large }) {
            assertEquals("One", text(widget, R.id.title));
            assertEquals("Ana Reis", text(widget, R.id.artist));
        }
        // Only these three layouts are checked for an album line.
        for (int widget : new int[] { classic, plus, large }) {
            assertEquals("Coastline", text(widget, R.id.album));
        }
        // Position 1 of a two-track queue gives "1/2".
        assertEquals("1/2", text(classic, R.id.tracknum));
        assertEquals("1/2", text(plus, R.id.tracknum));
        for (int widget : new int[] { plus, large }) {
            View view = widgets.getViewFor(widget);
            assertEquals(View.VISIBLE, view.findViewById(R.id.ratings).getVisibility());
            // Four lit stars share one bitmap, the fifth is unlit.
            assertSame(star(view, R.id.rating_1), star(view, R.id.rating_4));
            assertNotSame(star(view, R.id.rating_4), star(view, R.id.rating_5));
        }
        // A screen that set new art tells of it: the service draws the widgets again.
        ((TextView) widgets.getViewFor(classic).findViewById(R.id.title)).setText("");
        app.sendBroadcast(new Intent("com.lorvirel.playerprolegacy.albumartchanged"));
        idle();
        assertEquals("One", text(classic, R.id.title));
    }

    @Test
    @Config(shadows = TagRetriever.class)
    public void widgetsShowTheTracksEmbeddedArtWhenPreferred() throws Exception {
        // Writes an image filled with 0xb5452f and stores it as the new track's embedded art.
        File art = MediaFiles.writeImage(new File(app.getCacheDir(), "dawn.png"), 0xb5452f);
        long track = MediaLibrary.addTrack(app, "Dawn", "Ana Reis", "Sunrise", null, null, "Pop", 2015, 1, 2, art);
        // The preference is committed before the widgets are created and playback starts, so the
        // first drawing already uses it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefer_embedded", true).commit();
        int medium = widgets.createWidget(MediaAppWidgetProviderMedium.class, R.layout.widget_home_medium);
        int plus = widgets.createWidget(MediaAppWidgetProviderPlus.class, R.layout.widget_home_plus);
        int large = widgets.createWidget(MediaAppWidgetProviderLarge.class, R.layout.widget_home_large);
        MusicUtils.playAll(app, new long[] { track }, 0);
        idle();
        // The art is read from the playing file's tags.
        for (int widget : new int[] { medium, plus, large }) {
            ImageView view = (ImageView) widgets.getViewFor(widget).findViewById(R.id.appwidget_art);
            assertColor(0xb5452f, ((BitmapDrawable) view.getDrawable()).getBitmap());
        }
    }

    /**
     * Returns the bitmap itself so callers can compare stars by identity.
     */
    private static Object star(View widget, int id) {
        return ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void buttonsDriveTheService() throws Exception {
        int plus = widgets.createWidget(MediaAppWidgetProviderPlus.class, R.layout.widget_home_plus);
        MusicUtils.playAll(app, tracks, 0);
        idle();
        // Play was already running after playAll, so this tap pauses it.
        tap(plus, R.id.control_play);
        assertFalse(service.isPlaying());
        tap(plus, R.id.control_next);
        assertEquals("Two", service.getTrackName());
        // The widget's title changing shows the service redrew it after the skip.
        assertEquals("Two", text(plus, R.id.title));
        tap(plus, R.id.control_prev);
        assertEquals("One", service.getTrackName());
        // Shuffle and repeat are each tapped once; the test asserts the service reaches modes 1
        // and 2.
        tap(plus, R.id.control_shuffle);
        assertEquals(1, service.getShuffleMode());
        tap(plus, R.id.control_repeat);
        assertEquals(2, service.getRepeatMode());
        // Tapping the third star sets the rating to 3.
        tap(plus, R.id.rating_3);
        assertEquals(3, service.getRating());
    }

    @Test
    @Config(shadows = HomeWallpaper.class)
    public void configureScreenPreviewsThePlayingTrack() throws Exception {
        MusicUtils.playAll(app, tracks, 0);
        // The configure screen reads the widget id from this extra, here 7.
        Intent start = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        PreferenceActivity screen = Robolectric.buildActivity(MediaAppWidgetConfigurePlus.class, start).setup().get();
        idle();
        // The preview is the first row of the preference list.
        View preview = screen.getListView().getChildAt(0);
        assertEquals("One", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.tracknum)).getText().toString());
        // The preview's buttons drive the service too.
        preview.findViewById(R.id.control_next).performClick();
        assertEquals("Two", service.getTrackName());
    }
}
