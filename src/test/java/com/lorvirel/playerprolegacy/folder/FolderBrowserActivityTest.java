/*
 * Opens the folder tab over the generated library, with the folder view limited to the music
 * folder through two preferences. Rows are navigated by tapping folder names and "..". A context
 * action then plays a whole artist folder. The resulting queue ids are turned back into titles
 * through MediaStore to check which tracks were queued and in what order.
 */
package com.lorvirel.playerprolegacy.folder;

import static com.lorvirel.playerprolegacy.ListScreens.contextAction;
import static com.lorvirel.playerprolegacy.ListScreens.library;
import static com.lorvirel.playerprolegacy.ListScreens.openTab;
import static com.lorvirel.playerprolegacy.ListScreens.rows;
import static com.lorvirel.playerprolegacy.ListScreens.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.lorvirel.playerprolegacy.MusicUtils;

import host.media.MediaLibrary;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The folder tab over the made library, kept to the music folder. */
@RunWith(RobolectricTestRunner.class)
public class FolderBrowserActivityTest {

    @Test
    public void listsTheMusicFoldersTreeAndPlaysAFolder() throws Exception {
        Application app = library();
        // The folder setting and its on switch are committed before the tab opens, so the first
        // listing starts at the music folder.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("music_folder", MediaLibrary.musicFolder().getPath())
                .putBoolean("music_folder_activation", true).commit();

        Activity browser = openTab("folder");
        assertEquals(Arrays.asList("Ana Reis", "The Fourth Gate"), rows(browser));
        tap(browser, "Ana Reis");
        // Below the top level a ".." row comes first; the rest follow as asserted.
        assertEquals(Arrays.asList("..", "Coastline", "Nightfall"), rows(browser));
        tap(browser, "Coastline");
        assertEquals(Arrays.asList("..", "Morning Light", "Harbor Walk"), rows(browser));
        // Two ".." taps return to the top listing, where row 0 is "Ana Reis" again for the context
        // action.
        tap(browser, "..");
        tap(browser, "..");

        contextAction(browser, 0, 5);           // play "Ana Reis"
        long[] queue = MusicUtils.getQueue();
        String[] titles = new String[queue.length];
        for (int i = 0; i < queue.length; i++) {
            // Each queued id is looked up by _id to get its title, so the assert compares readable
            // titles in queue order.
            try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {"title"}, "_id=?", new String[] {String.valueOf(queue[i])}, null)) {
                c.moveToFirst();
                titles[i] = c.getString(0);
            }
        }
        // Playing the folder queues the tracks of both of its album folders, Coastline's first.
        assertArrayEquals(new String[] {"Morning Light", "Harbor Walk", "Low Tide"}, titles);
    }
}
