/*
 * Robolectric tests of the settings activity. Each test opens it as open() does and drives
 * preferences through their list rows, so the activity's own click handling runs. Before every
 * test, AsyncTasks are set to run on the calling thread and external storage reports mounted, so
 * backup, artwork and stats files can be made under the external storage directory first. Tests
 * that need the player start the playback service and bind the app, then check that a setting
 * reaches the running service, its media player, or the sensor and media-button registrations.
 * Folder listings load off the main thread, so waitFor polls the main looper until they show.
 */
package com.lorvirel.playerprolegacy.settings;

import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.id;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.session.MediaSessionLegacyHelper;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvirel.playerprolegacy.MediaButtonIntentReceiver;
import com.lorvirel.playerprolegacy.MediaPlaybackService;
import com.lorvirel.playerprolegacy.MediaPlaybackServiceTest;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;
import com.lorvirel.playerprolegacy.music.MusicStatsHelper;
import com.lorvirel.playerprolegacy.music.MusicStatsUris;
import com.lorvirel.playerprolegacy.utils.SendReportActivity;

import host.media.MediaLibrary;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screen, opened as the player opens it (for result, with the fullscreen extra).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerProSettingsActivityTest {

    @Before
    public void runTasksAtOnceOnMountedStorage() {
        // AsyncTasks run at once on the calling thread, so the results of background work are in
        // place when a click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Mounted storage lets the screen read and write files under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static PlayerProSettingsActivity open() {
        Intent intent = new Intent();
        intent.putExtra("fullscreen", false);
        PlayerProSettingsActivity activity =
                Robolectric.buildActivity(PlayerProSettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks a preference of the top-level list, as a tap on its row does. */
    private static void click(PlayerProSettingsActivity activity, String key) {
        click(activity, activity.getPreferenceScreen(), key);
    }

    /** Clicks a preference of the given screen, as a tap on its row does. */
    private static void click(PlayerProSettingsActivity activity, PreferenceScreen screen, String key) {
        // Rows are matched by identity with the found preference. A key that sits only on a nested
        // screen therefore fails here unless that screen is passed in.
        ListAdapter rows = screen.getRootAdapter();
        Preference preference = activity.findPreference(key);
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                // onItemClick at the row's position takes the same path as a tap on the row. The
                // looper idle then runs what the click posted, such as showing a dialog.
                screen.onItemClick(null, null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row for " + key);
    }

    /** Runs the main looper until the condition holds (queries answer from a worker thread). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is polled up to 250 times, 20 ms apart, about 5 seconds in all, before the
        // final assert fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the position whose cursor row has the given file name, or -1 when no row has it.
     */
    private static int rowOf(ListView folders, String name) {
        for (int i = 0; i < folders.getCount(); i++) {
            Cursor row = (Cursor) folders.getItemAtPosition(i);
            if (name.equals(row.getString(row.getColumnIndexOrThrow(FolderListCursor.FILE_NAME)))) {
                return i;
            }
        }
        return -1;
    }

    private static void openFolder(ListView folders, String name) throws InterruptedException {
        int row = rowOf(folders, name);
        assertTrue("no folder " + name, row >= 0);
        // Both the position and the id are the row index.
        folders.performItemClick(null, row, row);
        // Opening is done once the list has rows again and the folder's own name is no longer
        // among them, so the listing now shows its contents.
        waitFor(() -> folders.getCount() > 0 && rowOf(folders, name) < 0);
    }

    /** Starts the playback service and binds the app to it, as the player does before opening the settings. */
    private static MediaPlaybackService startService(Application app) {
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // The bind callback does nothing; the test only needs the app bound to the service.
        MediaPlaybackServiceTest.bind(app, service, bound -> { });
        return service;
    }

    private static File storage(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        // mkdirs creates any missing parent folders and does nothing when the folder already
        // exists; the File is returned either way.
        dir.mkdirs();
        return dir;
    }

    @Test
    public void screenOpensWithItsGroups() {
        PlayerProSettingsActivity activity = open();
        for (String key : new String[] { "effects_settings", "sound_settings_general", "statusbar",
                "lockscreen_settings", "lockscreen_android_settings" }) {
            // Each of these keys names a group of preferences, not a single preference.
            assertTrue(key, activity.findPreference(key) instanceof PreferenceGroup);
        }
        assertEquals("2.96", activity.findPreference("ppo_version").getSummary());
    }

    @Test
    public void turningATabOffChangesTheStoredTabsButOneTabStays() {
        PlayerProSettingsActivity activity = open();
        // Each tab has a use_<tab>_browser check box, and each click toggles it.
        click(activity, "use_album_browser");
        assertFalse(((CheckBoxPreference) activity.findPreference("use_album_browser")).isChecked());
        for (String tab : new String[] { "artist", "genre", "playlist", "folder", "song" }) {
            click(activity, "use_" + tab + "_browser");
        }
        click(activity, "use_video_browser");
        // With the six other tabs off, unchecking the video tab is refused: dialog 0 shows and the
        // box stays checked.
        assertEquals(Integer.valueOf(0), shadowOf(activity).getLastShownDialogId());
        assertTrue(((CheckBoxPreference) activity.findPreference("use_video_browser")).isChecked());

        activity.finish();
        // Finishing returns a result that marks the tabs as changed, and the stored tabs hold only
        // the video tab.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("change_tabs", false));
        int[] tabs = PlayerProSettings.createImmediate(activity).getTabs();
        assertArrayEquals(new int[] { R.id.videotab }, tabs);
    }

    @Test
    public void listSettingIsStoredAndReadBackUnderItsKey() {
        PlayerProSettingsActivity activity = open();
        click(activity, "album_layout");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the list dialog stores the "albumlist" value. The looper idle lets the choice
        // be saved before it is read back.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The settings object and the preference both read the same stored key.
        assertEquals("albumlist", PlayerProSettings.createImmediate(activity).getAlbumLayout());
        assertEquals("albumlist", ((ListPreference) activity.findPreference("album_layout")).getValue());
    }

    @Test
    public void restorePlaylistsListsTheBackups() throws Exception {
        File dir = storage("PlayerPro/Playlists");
        // An empty file is enough: the entry shown is the file name with .m3u.ppo removed.
        new FileWriter(new File(dir, "Road trip.m3u.ppo")).close();
        PlayerProSettingsActivity activity = open();
        MultiChoiceListPreference restore = (MultiChoiceListPreference) activity.findPreference("restore_playlists");
        assertTrue(restore.isEnabled());
        assertArrayEquals(new CharSequence[] { "Road trip" }, restore.getEntries());
    }

    @Test
    public void deleteCachedArtistArt() throws Exception {
        File dir = storage("PlayerPro/Artists");
        for (int i = 0; i < 3; i++) {
            // Three cached images carry artist id 7 in their names, and keep.jpg, with a different
            // name, must survive the delete.
            new FileWriter(new File(dir, "playerpro.artist.7." + i)).close();
        }
        new FileWriter(new File(dir, "keep.jpg")).close();
        // An artist known to have no image (an empty file), as the artist lists hold it in memory.
        new FileWriter(new File(dir, "playerpro.artist." + ArtworkHelper.getArtistHash(8L, "Ana Reis") + ".large.ppo"))
                .close();
        // Before the delete, the empty large file loads as the placeholder bitmap, the marker for
        // an artist with no image.
        assertSame(ArtworkHelper2.PLACEHOLDER_BITMAP, ArtworkCache.loadLargeBitmap(8L, "Ana Reis", 100, 100, null));
        PlayerProSettingsActivity activity = open();
        click(activity, "delete_artist_art");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every cached artist file is deleted, the empty marker included, and only keep.jpg is
        // left.
        assertEquals(Arrays.asList("keep.jpg"), Arrays.asList(dir.list()));
        assertEquals("1 image deleted", ShadowToast.getTextOfLatestToast());
        // After the delete, loading gives null rather than the placeholder, so the artist's
        // no-image mark is gone as well.
        assertNull(ArtworkCache.loadLargeBitmap(8L, "Ana Reis", 100, 100, null));
    }

    @Test
    public void skinListHoldsBuiltInSkinsAndInstalledSkinPackages() {
        String skin = "com.lorvirel.playerpro.skins.blue";
        PackageInfo info = new PackageInfo();
        info.packageName = skin;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.labelRes = R.string.app_name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Mapping the package to the app's own resources lets its label resource load.
        ShadowPackageManager.resources.put(skin, RuntimeEnvironment.getApplication().getResources());

        PlayerProSettingsActivity activity = open();
        ListPreference skins = (ListPreference) activity.findPreference("prefskin");
        List<CharSequence> values = Arrays.asList(skins.getEntryValues());
        // Both the built-in "ppo" skin and the installed package are offered, with one label for
        // each value.
        assertTrue(values.contains("ppo"));
        assertTrue(values.contains(skin));
        assertEquals(values.size(), skins.getEntries().length);
    }

    @Test
    public void aboutGroupOpensTheNotesTheReportAndTheLicences() {
        PlayerProSettingsActivity activity = open();
        click(activity, "ppo_licenses");
        // The licences show in a dialog, not in a new activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(activity, "release_notes");
        ReleaseNotesActivity notes = Robolectric.buildActivity(ReleaseNotesActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView page = (WebView) notes.findViewById(R.id.release_notes);
        // The release notes load from the bundled notes.html asset.
        assertEquals("file:///android_asset/notes.html", shadowOf(page).getLastLoadedUrl());

        click(activity, "send_report");
        SendReportActivity report = Robolectric.buildActivity(SendReportActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        report.sendReportOK(null);
        // Confirming the report hands it on through the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(report).getNextStartedActivity().getAction());
    }

    @Test
    public void musicFolderRestrictsTheLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // makeLibrary fills the media store and the music folder, so the folder dialog has folders
        // to list.
        MediaLibrary.makeLibrary(app);
        PlayerProSettingsActivity activity = open();
        click(activity, "music_folder");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView folders = (ListView) dialog.findViewById(R.id.music_folder_list);
        // The first listing loads off the main thread; waiting for the "Music" row makes sure it
        // has arrived.
        waitFor(() -> rowOf(folders, "Music") >= 0);
        ((CheckBox) dialog.findViewById(R.id.music_folder_checkbox)).setChecked(true);
        // Each call goes one level deeper: the music folder, then the artist's folder, then the
        // album folder inside it.
        openFolder(folders, "Music");
        openFolder(folders, "Ana Reis");
        openFolder(folders, "Coastline");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PlayerProSettings settings = PlayerProSettings.createImmediate(app);
        assertTrue(settings.isMusicFolderActivated());
        String folder = settings.getMusicFolder();
        // The stored path is the album folder under the artist's folder in the music folder.
        assertEquals(new File(MediaLibrary.musicFolder(), "Ana Reis/Coastline").getPath(), folder);
        long artistId = id(app, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Artists.ARTIST,
                "Ana Reis");
        assertEquals(3, MusicUtils.getSongListForArtist(app, artistId, null).length);
        // Of the artist's 3 songs, 2 lie inside that folder, so passing the folder as a
        // restriction leaves out the third.
        assertEquals(2, MusicUtils.getSongListForArtist(app, artistId, folder).length);
    }

    @Test
    public void serviceSettingReachesTheRunningService() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so that the service has a sensor it can listen to for shaking.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        startService(app);

        PlayerProSettingsActivity activity = open();
        // No listener exists before the click, so the one seen afterwards comes from the setting
        // change reaching the running service.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        click(activity, "use_shake");
        assertTrue(PlayerProSettings.createImmediate(app).isShakeEnabled());
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void uncheckingHeadsetButtonsStopsTheServiceTakingThem() {
        Application app = RuntimeEnvironment.getApplication();
        PlayerProSettings.createImmediate(app).setLockscreenAndroid(false);
        startService(app);
        // The media-button receiver the service registers with the audio manager, as the framework keys it.
        PendingIntent buttons = PendingIntent.getBroadcast(app, 0, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, MediaButtonIntentReceiver.class)), PendingIntent.FLAG_IMMUTABLE);
        // While headset buttons are in use, a session exists for this media-button receiver.
        assertTrue(MediaSessionLegacyHelper.getHelper(app).getSession(buttons) != null);

        click(open(), "use_headset");
        assertFalse(PlayerProSettings.createImmediate(app).isHeadsetUsed());
        // Unchecking reaches the running service, and no session remains for the same receiver.
        assertEquals(null, MediaSessionLegacyHelper.getHelper(app).getSession(buttons));
    }

    @Test
    public void lockscreenControlsAskForALicence() {
        Application app = RuntimeEnvironment.getApplication();
        PlayerProSettings.createImmediate(app).setLockscreenAndroid(false);
        MediaPlaybackService service = startService(app);
        PlayerProSettingsActivity activity = open();
        PreferenceScreen lockscreen = (PreferenceScreen) activity.findPreference("lockscreen_settings");

        click(activity, lockscreen, "lockscreen_android");
        // The first click shows dialog 8 rather than turning the controls on.
        assertEquals(Integer.valueOf(8), shadowOf(activity).getLastShownDialogId());
        // enableService() would have registered the lock-screen controls.
        assertFalse(ReflectionHelpers.<Boolean>getField(service, "remoteControlRegistered"));
        // The option stays on, but a service started now still needs the licence.
        assertTrue(PlayerProSettings.createImmediate(app).isLockscreenAndroid());
        // A newly created service reads the stored option and still does not register the
        // controls.
        MediaPlaybackService restarted = Robolectric.buildService(MediaPlaybackService.class).create().get();
        assertFalse(ReflectionHelpers.<Boolean>getField(restarted, "remoteControlRegistered"));

        click(activity, lockscreen, "lockscreen_android");
        // A second click on the same preference shows dialog 9 instead of 8.
        assertEquals(Integer.valueOf(9), shadowOf(activity).getLastShownDialogId());
    }

    @Test
    public void movingTheBalanceReachesTheRunningPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlayer[] player = new MediaPlayer[1];
        // The listener keeps each MediaPlayer the shadow creates, so the service's player can be
        // checked after it starts.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        startService(app);
        PlayerProSettingsActivity activity = open();
        click(activity, "audio_balance");
        ShadowDialog.getLatestDialog().findViewById(R.id.audio_balance_left_down).performClick();
        // One press of the left-down button lowers the left volume from 1 to 0.95 and leaves the
        // right volume at 1.
        assertEquals(0.95f, shadowOf(player[0]).getLeftVolume(), 0.001f);
        assertEquals(1f, shadowOf(player[0]).getRightVolume(), 0.001f);
    }

    @Test
    public void musicStatsAreExportedThenImported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaLibrary.makeLibrary(app);
        String path = new File(MediaLibrary.musicFolder(), "Ana Reis/Nightfall").listFiles()[0].getPath();
        // Two plays are recorded for one file, and that count is checked after the round trip.
        MusicStatsHelper.incrementPlayCount(app, path);
        MusicStatsHelper.incrementPlayCount(app, path);
        PlayerProSettingsActivity activity = open();

        click(activity, "export_music_stats");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The toast counts 5 tracks, although only one of them was played.
        assertEquals("Statistics of 5 tracks exported", ShadowToast.getTextOfLatestToast());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exporting 5…", shadowOf(progress).getMessage().toString());
        // The progress dialog keeps its message but is closed once the export ends.
        assertFalse(progress.isShowing());

        // An export is read back once it is renamed, as a file brought from another player.
        File stats = storage("PlayerPro/Stats");
        // The export is taken as the first file in the stats folder.
        File exported = stats.listFiles()[0];
        assertTrue(exported.renameTo(new File(stats, "Songbird.xml")));
        // With every stats row deleted, the count found after the import can come only from the
        // file.
        app.getContentResolver().delete(MusicStatsUris.EXTERNAL_URI, null, null);
        click(activity, "import_music_stats");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Statistics of 5 tracks imported", ShadowToast.getTextOfLatestToast());
        Cursor count = app.getContentResolver().query(MusicStatsUris.EXTERNAL_URI, new String[] { "play_count" },
                "data=?", new String[] { path }, null);
        assertTrue(count.moveToFirst());
        // The 2 plays recorded before the export are back.
        assertEquals(2, count.getInt(0));
        count.close();
    }
}
