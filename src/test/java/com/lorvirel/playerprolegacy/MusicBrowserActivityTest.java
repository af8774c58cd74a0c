/*
 * Starts MusicBrowserActivity from the intent the package manager resolves for MAIN and LAUNCHER,
 * checks that it finishes at once, then opens the browser it started. ListScreens.library makes
 * the library and application; start builds the launcher, drains the main looper, then hands the
 * started intent to ListScreens.open. collectTexts reads visible labels out of a view tree. The
 * upgrade tests reset a static flag and capture AsyncTask work so they control when the one-time
 * upgrade of storage folders runs. The last test checks that the album tab follows the
 * album_layout preference.
 */
package com.lorvirel.playerprolegacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The launcher as the launcher icon starts it, and the tab bar of the browsers. */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowserActivityTest {

    private Application app;
    private File storage;

    @Before
    public void setUp() throws Exception {
        app = ListScreens.library();
        // Robolectric gives each test fresh external storage, so file checks start empty.
        storage = Environment.getExternalStorageDirectory();
    }

    /** The manifest's MAIN/LAUNCHER activity, as the home screen resolves it. */
    private Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Makes the intent explicit with the class the resolver picked, so the test builds the
        // same activity the home screen would.
        return intent.setClassName(app, info.activityInfo.name);
    }

    /**
     * Starts the launcher with the app's services hosted, as the launcher icon does, then the
     * browser it asks for, as the manifest resolves it.
     */
    private Activity start(Intent launch) throws Exception {
        MusicBrowserActivity launcher = Robolectric.buildActivity(MusicBrowserActivity.class, launch)
                .setup().get();
        // Runs the launcher's posted work; only after it must the launcher be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
        // Pops the intent of the browser the launcher started and opens that screen.
        return ListScreens.open(shadowOf(launcher).getNextStartedActivity());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden TextViews are skipped, and only ViewGroups are descended into.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void startsOnTheFirstTabWithTheLibrary() throws Exception {
        Activity browser = start(launcherIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.lorvirel.playerprolegacy.album.AlbumGridBrowserActivity", browser.getClass().getName());
        // The album tab is recorded as the current tab.
        assertEquals(R.id.albumtab, MusicUtils.getCurrentTab());
        List<String> texts = new ArrayList<>();
        collectTexts(browser.findViewById(R.id.grid), texts);
        // The three album titles in the order the grid lays them out.
        assertEquals(Arrays.asList("Coastline", "Foundry", "Nightfall"), texts);
        // Without the autoshuffle extra, party shuffle stays off (0).
        assertEquals(0, MusicUtils.getPartyShuffleMode());
    }

    @Test
    public void autoshuffleExtraStartsPartyShuffle() throws Exception {
        // The extra is the string "true"; with it the launcher turns party shuffle on, mode 2.
        start(launcherIntent().putExtra("autoshuffle", "true"));

        assertEquals(2, MusicUtils.getPartyShuffleMode());
    }

    @Test
    public void firstStartUpgradesOnceAndMakesTheFolders() throws Exception {
        // Robolectric gives each test new storage but keeps the process's statics, where the
        // folders are remembered as made.
        Field made = StorageFolders.class.getDeclaredField("foldersReady");
        made.setAccessible(true);
        // Setting the static flag false makes the next launch create the folders again.
        made.set(null, false);
        // Album art as versions before 108 kept it.
        File oldArt = new File(storage, "PlayerPro/playerpro.album.7.img");
        oldArt.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so this also proves the old art
        // file starts absent.
        assertTrue(oldArt.createNewFile());

        start(launcherIntent());

        // The old .img art was moved into Albums under the same stem with a .ppo suffix.
        assertFalse(oldArt.exists());
        assertTrue(new File(storage, "PlayerPro/Albums/playerpro.album.7.ppo").exists());
        for (String name : new String[] {"Stats", "Playlists", "Artists", "Genres", ".nomedia",
                "playerpro.legacy"}) {
            assertTrue(name, new File(storage, "PlayerPro/" + name).exists());
        }
        // The app's cache directory under Android/data must exist after the first start.
        assertTrue(new File(storage, "Android/data/com.lorvirel.playerprolegacy/cache").isDirectory());

        // The next start finds the files up to date.
        assertTrue(oldArt.createNewFile());
        // A second start leaves the recreated old file in place, showing the art move ran only
        // once.
        start(launcherIntent());
        assertTrue(oldArt.exists());
    }

    @Test
    public void upgradeGoesOnAcrossRotation() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected in the list instead of run, so the upgrade stays in
        // progress across the recreate below.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<MusicBrowserActivity> launcher =
                Robolectric.buildActivity(MusicBrowserActivity.class, launcherIntent()).setup();
        // The dialog shown while the upgrade is pending.
        Dialog progress = ShadowDialog.getLatestDialog();

        // recreate stands for a rotation: the old dialog is dismissed and the new instance shows
        // its own progress dialog.
        launcher.recreate();
        assertFalse(progress.isShowing());
        progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The new screen follows the upgrade that runs, rather than starting another.
        assertEquals(1, background.size());
        // Runs the captured tasks one at a time, idling the looper after each so their results
        // reach the current screen; a task may add more to the list.
        while (!background.isEmpty()) {
            background.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Once the upgrade completes, the progress dialog is gone and the launcher finishes.
        assertFalse(progress.isShowing());
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void albumTabOpensTheBrowserOfTheAlbumLayout() {
        // The withtabs extra makes the screen show the tab bar.
        Intent asTab = new Intent().putExtra("withtabs", true);
        for (String layout : new String[] {"albumgrid", "albumlist"}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("album_layout", layout)
                    .commit();
            // A plain Activity given the browser layout stands for any tabbed browser; the artist
            // tab is marked current.
            Activity browser = Robolectric.buildActivity(Activity.class, asTab).setup().get();
            browser.setContentView(R.layout.media_picker_activity);
            // updateButtonBar returns true when it has set the tab bar up for this screen.
            assertTrue(MusicUtils.updateButtonBar(browser, R.id.artisttab));

            ViewGroup tabs = (ViewGroup) browser.findViewById(R.id.buttonbar);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View tab = tabs.getChildAt(i);
                // Each tab's tag holds its tab id; only the album tab is clicked.
                if (((Integer) tab.getTag()) == R.id.albumtab) {
                    tab.performClick();
                }
            }

            Intent started = shadowOf(browser).getNextStartedActivity();
            ResolveInfo info = app.getPackageManager().resolveActivity(started, 0);
            // The resolved class follows the layout preference: albumgrid gives the grid browser,
            // albumlist the list browser.
            assertEquals(layout.equals("albumgrid") ? "com.lorvirel.playerprolegacy.album.AlbumGridBrowserActivity"
                    : "com.lorvirel.playerprolegacy.album.AlbumBrowserActivity", info.activityInfo.name);
            assertTrue(started.getBooleanExtra("withtabs", false));
            // The tab click also carries withtabs forward and finishes the current screen.
            assertTrue(browser.isFinishing());
        }
    }
}
