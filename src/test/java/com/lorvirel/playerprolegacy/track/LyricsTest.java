/*
 * Walks the lyrics flow end to end. DisplayLyricsActivity is opened for a song that has no lyrics
 * kept with it, so it shows a short not-found message and asks whether to search. Answering yes
 * starts SearchLyricsActivity, which fetches from WebStandIn. Saving from the search screen stores
 * the lyrics, and a second display of the same intent then shows them with no dialog. The library
 * comes from ListScreens.library(), and settle() lets posted work finish between steps.
 */
package com.lorvirel.playerprolegacy.track;

import static com.lorvirel.playerprolegacy.ListScreens.library;
import static com.lorvirel.playerprolegacy.ListScreens.open;
import static com.lorvirel.playerprolegacy.ListScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.lorvirel.playerprolegacy.R;

import host.web.WebStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lyrics of a song: not kept with it, found online through the web stand-in, saved, then shown. */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

    /**
     * Returns the HTML last passed to loadDataWithBaseURL on the display's lyricsView.
     */
    private static String shown(DisplayLyricsActivity activity) {
        return shadowOf(activity.lyricsView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void lyricsFoundOnlineAreShownAndSaved() throws Exception {
        Application app = library();
        // WebStandIn keeps its data under the app cache directory and is stopped in finally, even
        // when an assertion fails.
        WebStandIn web = WebStandIn.start(new File(app.getCacheDir(), "web"));
        try {
            // Registers the lyrics to return for this artist and title; the embedded newline is
            // what becomes <br/> further down.
            web.lyrics("Ana Reis", "Morning Light", "Light on the water\nMorning again");
            Intent intent = new Intent().setClassName(app, DisplayLyricsActivity.class.getName());
            // Path, artist id and album id come from the library row, so the display and search
            // screens see the same ids the browsers would pass.
            try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {"_data", "artist_id", "album_id"}, "title=?", new String[] {"Morning Light"}, null)) {
                c.moveToFirst();
                intent.putExtra("path", c.getString(0)).putExtra("artistid", c.getLong(1))
                        .putExtra("albumid", c.getLong(2));
            }
            intent.putExtra("track", "Morning Light").putExtra("artist", "Ana Reis").putExtra("album", "Coastline");

            // Nothing kept with the song: the screen asks to search, and "yes" opens the search.
            DisplayLyricsActivity display = (DisplayLyricsActivity) open(intent);
            assertTrue(shown(display).contains(app.getString(R.string.lyrics_not_found_msg_short)));
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            // The positive button of the question dialog is what starts the search screen.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            // The display only records the started intent; open launches that intent as a real
            // activity.
            SearchLyricsActivity search = (SearchLyricsActivity) open(shadowOf(display).getNextStartedActivity());
            settle();
            assertEquals(1, search.lyricsResults.getCount());
            assertEquals("1 result found", ShadowToast.getTextOfLatestToast());
            // No artist picture: the layout's own dark background stays.
            assertEquals(0xff000000, ((ColorDrawable) search.rootLayout.getBackground()).getColor());
            String found = shadowOf((WebView) search.findViewById(R.id.lyricstext)).getLastLoadDataWithBaseURL().data;
            assertTrue(found, found.contains("Light on the water<br/>Morning again"));

            // Saving goes through the options-item path with the SAVE item id, as the menu would
            // call it.
            search.onOptionsItemSelected(new RoboMenuItem(SearchLyricsActivity.SAVE));
            settle();

            // Kept with the song now: shown at once, with no question.
            ShadowDialog.reset();
            DisplayLyricsActivity again = (DisplayLyricsActivity) open(intent);
            assertTrue(shown(again).contains("Light on the water<br/>Morning again"));
            // Holds when no dialog was raised at all, or when one exists but is not showing.
            assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            web.stop();
        }
    }
}
