/*
 * Exercises the now-playing screen against a MediaPlaybackService that the test creates and binds
 * through MediaPlaybackServiceTest.bind. It checks both what the screen shows and what the service
 * reports. Each test queues the three tracks made in setUp, opens the screen and drives its
 * buttons, seek bar, menus and dialogs. It then reads the service or the content provider to see
 * the effect. The main looper is paused, so every action is followed by idle() to run posted work,
 * and waitFor() covers results that arrive from worker threads.
 */
package com.lorvirel.playerprolegacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.drawable.ReflectionDrawable;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

import host.media.MediaLibrary;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The now-playing screen as the app opens it, with the service playing three made 10 s tracks. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MediaPlaybackService> serviceController;
    private ActivityController<MediaPlaybackActivity> controller;
    /**
     * The binding handle returned by bind, which is given back to unbindFromService in tearDown.
     */
    private ContextHolder token;
    /**
     * Set by the bind callback; tests drive and check playback through it.
     */
    private IMediaPlaybackService service;
    private MediaPlaybackActivity activity;
    private long[] tracks;

    @Before
    public void setUp() {
        // Three tracks of one album, numbered 1 to 3 and kept in this order, so index 0 is "One";
        // the array holds their media ids.
        tracks = new long[] {
                MediaLibrary.addTrack(app, "One", "Ana Reis", "Coastline", null, null, "Pop", 2011, 1, 10, null),
                MediaLibrary.addTrack(app, "Two", "Ana Reis", "Coastline", null, null, "Pop", 2011, 2, 10, null),
                MediaLibrary.addTrack(app, "Three", "Ana Reis", "Coastline", null, null, "Pop", 2011, 3, 10, null) };
        serviceController = Robolectric.buildService(MediaPlaybackService.class).create();
        token = MediaPlaybackServiceTest.bind(app, serviceController.get(), bound -> service = bound);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The screen is torn down first, so it goes through pause, stop and destroy while the
            // service is still bound and alive.
            controller.pause().stop().destroy();
        }
        MusicUtils.unbindFromService(token);
        serviceController.destroy();
    }

    private static void idle(long ms) {
        // A 0 ms idle runs only what is due now; larger values move the clock forward, which here
        // also advances playback time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds, for work on the screen's worker threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 5 s of wall-clock time, polling every 10 ms; the idle(0) after each sleep
        // runs what worker threads posted back to the main thread.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle(0);
        }
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(MediaPlaybackActivity.class, intent).setup();
        activity = controller.get();
        idle(0);
    }

    private void openPlaying() {
        // Queues all three tracks from index 0 and lets the service start before the screen opens,
        // so the screen finds a playing queue.
        MusicUtils.playAll(app, tracks, 0);
        idle(0);
        open(new Intent(app, MediaPlaybackActivity.class));
    }

    private <T> T view(int id) {
        // Unchecked cast: the type the caller assigns to picks the view class, and a wrong one
        // fails with ClassCastException where the result is used.
        return (T) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        ((android.view.View) view(id)).performClick();
        idle(0);
    }

    /** Opens the context menu of the art, as a long press does, and picks the item. */
    private void contextItem(int itemId) {
        ((android.view.View) view(R.id.mp_album_art)).showContextMenu();
        // A long press on the art shows its context menu as an AlertDialog whose list rows are the
        // menu items.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            if (item.getItemId() == itemId) {
                // The menu is dismissed before the item is handled, so a later getLatestDialog()
                // returns any dialog the item opens rather than this menu.
                ShadowDialog.getLatestDialog().dismiss();
                activity.onContextItemSelected(item);
                idle(0);
                return;
            }
        }
        throw new AssertionError("no context item " + itemId);
    }

    private static void clickItem(Dialog dialog, int position) {
        ListView list = ((AlertDialog) dialog).getListView();
        // Asks the adapter for a fresh row view instead of a laid-out child, and passes the
        // position as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(0);
    }

    private static Cursor playlistMembers(long playlistId) {
        // Selects only the audio ids in play order; the caller must close the cursor.
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[] {MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }

    @Test
    public void showsTheTrackThatPlays() throws Exception {
        openPlaying();
        assertEquals("One", text(R.id.mp_nowplaying_title));
        assertEquals("Ana Reis", text(R.id.mp_nowplaying_artist));
        assertEquals("Coastline", text(R.id.mp_nowplaying_album));
        assertEquals("1/3", text(R.id.mp_tracknum));
        assertEquals("0:10", text(R.id.mp_totaltime));
        assertTrue(((android.widget.ImageView) view(R.id.mp_album_art)).getDrawable() instanceof ReflectionDrawable);
        // Two seconds of looper time move playback to 0:02.
        idle(2000);
        assertEquals("0:02", text(R.id.mp_currenttime));
        // The bar counts in thousandths of the track here: 2000 ms of 10000 ms gives 200, with 20
        // allowed either way.
        assertEquals(200, ((SeekBar) view(R.id.mp_seekbar)).getProgress(), 20);
        service.next();
        idle(0);
        assertEquals("Two", text(R.id.mp_nowplaying_title));
        assertEquals("2/3", text(R.id.mp_tracknum));
    }

    @Test
    public void transportButtonsScanAndSeek() throws Exception {
        openPlaying();
        click(R.id.mp_control_pause);
        assertFalse(service.isPlaying());
        // The pause button's selected state follows playback: not selected while paused, selected
        // while playing.
        assertFalse(((ImageButton) view(R.id.mp_control_pause)).isSelected());
        click(R.id.mp_control_pause);
        assertTrue(service.isPlaying());
        assertTrue(((ImageButton) view(R.id.mp_control_pause)).isSelected());

        click(R.id.mp_control_next);
        assertEquals("Two", service.getTrackName());
        // Past 2 s the previous button restarts the track; before, it goes back a track.
        service.seek(3000);
        idle(0);
        click(R.id.mp_control_prev);
        idle(0);
        assertEquals("Two", service.getTrackName());
        // The restart lands under one second, so the next press goes back a track instead.
        assertTrue(service.getPositionMs() < 1000);
        click(R.id.mp_control_prev);
        // Going back a track completes off the main thread, so the test waits for queue position
        // 0.
        waitFor(() -> service.getQueuePosition() == 0);

        // Holding next scans forward 2.5 s a step; the release takes the last step.
        ImageButton next = view(R.id.mp_control_next);
        // Paused first, so playback time does not add to the scanned distance.
        service.pause();
        next.setPressed(true);
        next.performLongClick();
        idle(300);
        next.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        idle(0);
        // Two steps of 2500 ms from about 0 give 5000, within 100.
        assertEquals(5000, service.getPositionMs(), 100);

        // Dragging the seek bar to the middle seeks to the middle.
        SeekBar bar = view(R.id.mp_seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(200);
        // The listener is called by hand with fromUser true, as a drag would call it.
        listener.onProgressChanged(bar, 200, true);
        // While tracking, the time text follows the bar before any seek happens: 200 is 2 s of a
        // 10 s track.
        assertEquals("0:02", text(R.id.mp_currenttime));
        listener.onStopTrackingTouch(bar);
        idle(0);
        // The seek itself happens only on release.
        assertEquals(2000, service.getPositionMs(), 100);
    }

    @Test
    public void shuffleAndRepeatCycleWithToasts() throws Exception {
        openPlaying();
        click(R.id.mp_control_shuffle);
        // The toasts tie the numbers down: shuffle 1 is on; repeat 2 is all songs, 1 is the
        // current song and 0 is off.
        assertEquals(1, service.getShuffleMode());
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        click(R.id.mp_control_repeat);
        assertEquals(2, service.getRepeatMode());
        assertEquals("Repeating all songs.", ShadowToast.getTextOfLatestToast());
        click(R.id.mp_control_repeat);
        assertEquals(1, service.getRepeatMode());
        // Choosing to repeat the current song also turned shuffle off, from 1 to 0.
        assertEquals(0, service.getShuffleMode());
        assertEquals("Repeating the current song.", ShadowToast.getTextOfLatestToast());
        click(R.id.mp_control_repeat);
        assertEquals(0, service.getRepeatMode());
        assertEquals("Repeat is off.", ShadowToast.getTextOfLatestToast());
        // Shuffle on while repeating the current song repeats all instead.
        service.setRepeatMode(1);
        click(R.id.mp_control_shuffle);
        // Turning shuffle on moved repeat from 1 to 2.
        assertEquals(2, service.getRepeatMode());
        click(R.id.mp_control_shuffle);
        assertEquals(0, service.getShuffleMode());
        assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingBarSetsTheRating() throws Exception {
        openPlaying();
        android.widget.RatingBar bar = view(R.id.mp_rating_bar);
        bar.setRating(4);
        // Called by hand with fromUser true, as a touch would call it; the rating reaches the
        // service asynchronously, hence waitFor.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4, true);
        waitFor(() -> service.getRating() == 4);
        // The next time the track comes, the bar shows its rating.
        service.next();
        idle(0);
        service.previous();
        // Clearing the bar after returning to track One means only a reload can put the 4 back.
        bar.setRating(0);
        idle(0);
        waitFor(() -> bar.getRating() == 4);
    }

    @Test
    public void optionsMenu() throws Exception {
        openPlaying();
        // Save now playing: CreatePlaylist asks for the name; a blank name can't be saved.
        assertTrue(shadowOf(activity).clickMenuItem(53));
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The screen asks for CreatePlaylist with a result, so the test starts that activity
        // itself from the recorded intent.
        Activity create = Robolectric.buildActivity(CreatePlaylist.class, asked).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = ((CreatePlaylist) create).nameInput;
        assertEquals("Playlist 1", name.getText().toString());
        name.setText(" ");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Road trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The result is handed back by hand, and the new playlist then holds all three queued
        // tracks.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        long playlistId = MusicUtils.getPlaylistId(app, "Road trip");
        try (Cursor members = playlistMembers(playlistId)) {
            assertEquals(3, members.getCount());
        }

        // Party shuffle, and its item says how to turn it off.
        assertTrue(shadowOf(activity).clickMenuItem(8));
        assertEquals(2, service.getShuffleMode());
        // A fresh menu is built and prepared to read the item's title as it would show now.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertEquals("Party shuffle off", menu.findItem(8).getTitle().toString());
        assertTrue(shadowOf(activity).clickMenuItem(8));
        assertEquals(0, service.getShuffleMode());

        // Sleep timer: 5 more minutes, started; then turned off with the same button.
        PlayerProSettings settings = PlayerProSettings.createImmediate(app);
        // The starting minutes come from settings, so the expected value is that plus 5, whatever
        // the default is.
        int minutes = settings.getSleepTimer();
        assertTrue(shadowOf(activity).clickMenuItem(50));
        AlertDialog timer = (AlertDialog) ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.sleep_timer_plus5).performClick();
        assertEquals((minutes + 5) + " min", ((TextView) timer.findViewById(R.id.sleep_timer_minutes)).getText().toString());
        timer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Settings are read again, so the check sees the values the dialog wrote.
        settings = PlayerProSettings.createImmediate(app);
        assertTrue(settings.isSleepTimerActive());
        assertEquals(minutes + 5, settings.getSleepTimer());
        assertTrue(shadowOf(activity).clickMenuItem(50));
        timer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Turn off", timer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        timer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(PlayerProSettings.createImmediate(app).isSleepTimerActive());

        // Clear now playing: with nothing left the screen closes.
        assertTrue(shadowOf(activity).clickMenuItem(54));
        idle(0);
        assertEquals(0, service.getQueueSize());
        // An empty queue makes the screen finish itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contextMenuActsOnTheTrack() throws Exception {
        openPlaying();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Favourites");
        // With this as the only playlist, it is the only row after the picker's two fixed entries.
        Uri playlist = app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);

        // Add to playlist: the picker's rows after now playing and new playlist are the playlists.
        contextItem(1);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AddToPlaylistFragment");
        // Position 2 is Favourites, the first row after the fixed entries.
        clickItem(picker.getDialog(), 2);
        try (Cursor members = playlistMembers(ContentUris.parseId(playlist))) {
            assertTrue(members.moveToFirst());
            // The playing track, tracks[0], is the one added.
            assertEquals(tracks[0], members.getLong(0));
        }

        contextItem(2);
        Uri track = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tracks[0]);
        // The item set the playing track as the default ringtone.
        assertEquals(track, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        contextItem(55);
        // The dialog it opens shows the playing file's path.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
                .contains(service.getPath()));

        // Share with the song attached.
        contextItem(28);
        // Position 1 is the option with the song attached; the intent appears only after
        // background work, hence waitFor.
        clickItem(ShadowDialog.getLatestDialog(), 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser intent does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Listening to One by Ana Reis", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        contextItem(25);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lorvirel.playerprolegacy.dir/track", album.getType());
        // Album and artist ids are passed as strings.
        assertEquals(String.valueOf(service.getAlbumId()), album.getStringExtra("album"));
        contextItem(26);
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, artist.getAction());
        assertEquals(String.valueOf(service.getArtistId()), artist.getStringExtra("artist"));
        contextItem(51);
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lorvirel.playerprolegacy.dir/folder", folder.getType());
        // The folder screen gets the playing file's parent directory.
        assertEquals(new File(service.getPath()).getParent(), folder.getStringExtra("selectedfolder"));

        // Delete, with progress until it is done.
        contextItem(10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The progress dialog shows while the delete runs off the main thread, and the toast marks
        // its end.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> "1 song deleted.".equals(ShadowToast.getTextOfLatestToast()));
        // The deleted track's row is gone from the provider.
        try (Cursor left = app.getContentResolver().query(track, null, null, null, null)) {
            assertEquals(0, left.getCount());
        }
    }

    @Test
    public void opensTheFileOrPlaylistItIsGiven() throws Exception {
        // Reads the file path of tracks[1] from the _data column, so the file can be opened as
        // another app would open it.
        Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tracks[1]), new String[] {"_data"}, null, null, null);
        c.moveToFirst();
        String path = c.getString(0);
        c.close();
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path))));
        // Opening the file queues and plays the matching library track, "Two".
        assertEquals(tracks[1], service.getAudioId());
        assertTrue(service.isPlaying());
        assertEquals("Two", text(R.id.mp_nowplaying_title));
        // The first screen is torn down before the second opens, so tearDown has only the second
        // one left to close.
        controller.pause().stop().destroy();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Evening");
        long playlist = ContentUris.parseId(app.getContentResolver().insert(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        // Added in the order tracks[2], tracks[0], so the queue has two entries and starts with
        // "Three".
        MusicUtils.addToPlaylist(app, new long[] {tracks[2], tracks[0]}, playlist);
        open(new Intent(app, MediaPlaybackActivity.class).putExtra("playlist", playlist));
        assertEquals(2, service.getQueueSize());
        assertEquals(tracks[2], service.getAudioId());
        assertEquals("Three", text(R.id.mp_nowplaying_title));
    }
}
