package com.lorvirel.playerprolegacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import host.Start;
import host.media.MediaLibrary;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The launcher as the launcher icon starts it, and the tab bar of the browsers. */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowserActivityTest {

    private Application app;
    private File storage;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaLibrary.makeLibrary(app);
    }

    /** The manifest's MAIN/LAUNCHER activity, as the home screen resolves it. */
    private Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(app, info.activityInfo.name);
    }

    /** Starts the launcher with the playback service hosted, and gives what it opens. */
    private Intent start(Intent launch) throws Exception {
        Start.hostService(app, "com.lorvirel.playerprolegacy.MediaPlaybackService");
        MusicBrowserActivity launcher = Robolectric.buildActivity(MusicBrowserActivity.class, launch)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void startsOnTheFirstTab() throws Exception {
        Intent browser = start(launcherIntent());

        ResolveInfo info = app.getPackageManager().resolveActivity(browser, 0);
        assertEquals("com.lorvirel.playerprolegacy.album.AlbumGridBrowserActivity", info.activityInfo.name);
        assertTrue(browser.getBooleanExtra("withtabs", false));
        assertEquals(0, MusicUtils.getPartyShuffleMode());
    }

    @Test
    public void autoshuffleExtraStartsPartyShuffle() throws Exception {
        start(launcherIntent().putExtra("autoshuffle", "true"));

        assertEquals(2, MusicUtils.getPartyShuffleMode());
    }

    @Test
    public void firstStartUpgradesAndMakesTheFolders() throws Exception {
        // Robolectric gives each test new storage but keeps the process's statics, where the
        // folders are remembered as made.
        Field made = StorageFolders.class.getDeclaredField("foldersReady");
        made.setAccessible(true);
        made.set(null, false);
        // Album art as versions before 108 kept it.
        File oldArt = new File(storage, "PlayerPro/playerpro.album.7.img");
        oldArt.getParentFile().mkdirs();
        assertTrue(oldArt.createNewFile());

        Robolectric.buildActivity(MusicBrowserActivity.class, launcherIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(oldArt.exists());
        assertTrue(new File(storage, "PlayerPro/Albums/playerpro.album.7.ppo").exists());
        for (String name : new String[] {"Stats", "Playlists", "Artists", "Genres", ".nomedia",
                "playerpro.legacy"}) {
            assertTrue(name, new File(storage, "PlayerPro/" + name).exists());
        }
        assertTrue(new File(storage, "Android/data/com.lorvirel.playerprolegacy/cache").isDirectory());
    }

    @Test
    public void albumTabOpensTheBrowserOfTheAlbumLayout() {
        Intent asTab = new Intent().putExtra("withtabs", true);
        for (String layout : new String[] {"albumgrid", "albumlist"}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("album_layout", layout)
                    .commit();
            Activity browser = Robolectric.buildActivity(Activity.class, asTab).setup().get();
            browser.setContentView(R.layout.media_picker_activity);
            assertTrue(MusicUtils.updateButtonBar(browser, R.id.artisttab));

            ViewGroup tabs = (ViewGroup) browser.findViewById(R.id.buttonbar);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View tab = tabs.getChildAt(i);
                if (((Integer) tab.getTag()) == R.id.albumtab) {
                    tab.performClick();
                }
            }

            Intent started = shadowOf(browser).getNextStartedActivity();
            ResolveInfo info = app.getPackageManager().resolveActivity(started, 0);
            assertEquals(layout.equals("albumgrid") ? "com.lorvirel.playerprolegacy.album.AlbumGridBrowserActivity"
                    : "com.lorvirel.playerprolegacy.album.AlbumBrowserActivity", info.activityInfo.name);
            assertTrue(started.getBooleanExtra("withtabs", false));
            assertTrue(browser.isFinishing());
        }
    }
}
