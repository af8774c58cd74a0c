/*
 * Checks that the video tab lists the single video of the library built by ListScreens.library().
 * Tapping the video opens VideoPlayerActivity, which starts playing only after its surface exists.
 * The test plays the device's part by calling surfaceCreated on every callback registered with the
 * fake holder, then settles, and reads state back from the player's videoView.
 */
package com.lorvirel.playerprolegacy.video;

import static com.lorvirel.playerprolegacy.ListScreens.library;
import static com.lorvirel.playerprolegacy.ListScreens.openTab;
import static com.lorvirel.playerprolegacy.ListScreens.rows;
import static com.lorvirel.playerprolegacy.ListScreens.settle;
import static com.lorvirel.playerprolegacy.ListScreens.tapAndOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceHolder;


import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

/** The video tab over the made library, and the player it opens. */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowserActivityTest {

    @Test
    public void listsTheVideoAndPlaysIt() throws Exception {
        library();

        Activity browser = openTab("video");
        assertEquals(Arrays.asList("Harbor Clip"), rows(browser));
        // tapAndOpen taps the row and launches the activity that tap started.
        VideoPlayerActivity player = (VideoPlayerActivity) tapAndOpen(browser, "Harbor Clip");
        // The device hands the player its surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(player.videoView).getFakeSurfaceHolder();
        // Until these callbacks run, the player has no surface to draw on and playback has not
        // begun.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        settle();

        assertTrue(player.videoView.isPlaying());
        assertEquals("Harbor Clip", player.videoView.getTitle());
        // The duration is in milliseconds, so the clip made for the library lasts three seconds.
        assertEquals(3000, player.videoView.getDuration());
    }
}
