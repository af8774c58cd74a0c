/*
 * Opens an http audio stream with ACTION_VIEW as another app would, over the made library. The
 * starter activity must finish, start the playback viewer and leave the bound service playing that
 * very path.
 */
package com.lorvirel.playerprolegacy;

import static com.lorvirel.playerprolegacy.ListScreens.library;
import static com.lorvirel.playerprolegacy.ListScreens.open;
import static com.lorvirel.playerprolegacy.ListScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A stream that another app opens (ACTION_VIEW of an http address) plays and shows the player. */
@RunWith(RobolectricTestRunner.class)
public class StreamStarterTest {

    @Test
    public void aStreamOpensThenPlaysInThePlayer() throws Exception {
        library();
        String stream = "http://127.0.0.1:8000/live.mp3";
        // The device's player can reach the stream: three minutes of it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(180000, 0));

        Activity starter = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(stream), "audio/mpeg"));
        // Lets the service bind and playback start before the checks.
        settle();

        assertTrue(starter.isFinishing());
        assertEquals("com.lorvirel.playerprolegacy.PLAYBACK_VIEWER", shadowOf(starter).getNextStartedActivity().getAction());
        // MusicUtils.service is the static binder the starter bound.
        assertTrue(MusicUtils.service.isPlaying());
        assertEquals(stream, MusicUtils.service.getPath());
    }
}
