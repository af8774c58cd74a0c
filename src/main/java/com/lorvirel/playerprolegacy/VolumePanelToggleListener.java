/*
 * Opens or closes the activity's sliding volume panel with 200 ms accelerating slide animations.
 * Opening first copies the current music-stream volume into the seek bar and then slides forward;
 * closing slides back. Each branch sets both animations on the panel before calling its slide
 * method, and the directions of the two branches mirror each other.
 */
package com.lorvirel.playerprolegacy;

import android.media.AudioManager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.lorvirel.playerprolegacy.widgets.SlidingPanel;

/** Toggle the volume panel. */
final class VolumePanelToggleListener implements View.OnClickListener {

    final MediaPlaybackActivity activity;

    VolumePanelToggleListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The toggle's selected state is the open/closed flag of the panel; each branch flips it
        // and the static sAlbumArtVisible together.
        if (activity.albumArtToggle.isSelected()) {
            activity.albumArtToggle.setSelected(false);
            final SlidingPanel panelView = activity.volumeController;
            // When closing, the incoming view slides down from one parent height above, and the
            // outgoing view slides down and out through the bottom.
            Animation a = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f );
            // Entry and exit use the same duration, so both finish together.
            a.setDuration(200);
            a.setInterpolator(new AccelerateInterpolator());
            panelView.setEnterAnimation(a);

            a = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f );
            a.setDuration(200);
            a.setInterpolator(new AccelerateInterpolator());
            panelView.setExitAnimation(a);

            panelView.slideBack();
            MediaPlaybackActivity.sAlbumArtVisible = false;
        } else {
            activity.albumArtToggle.setSelected(true);
            // The seek bar runs from 0 to 10000, so the stream volume is scaled: 7 of a maximum 15
            // gives 7 * 10000 / 15 = 4666 after integer division.
            activity.volumeSeekBar.setProgress(activity.audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC)
                * 10000 / activity.maxVolume);
            final SlidingPanel panelView = activity.volumeController;
            // When opening, the incoming view rises from one parent height below, and the outgoing
            // view leaves through the top.
            Animation a = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f );
            a.setDuration(200);
            a.setInterpolator(new AccelerateInterpolator());
            panelView.setEnterAnimation(a);

            a = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f );
            a.setDuration(200);
            a.setInterpolator(new AccelerateInterpolator());
            panelView.setExitAnimation(a);

            panelView.slideForward();
            MediaPlaybackActivity.sAlbumArtVisible = true;
        }
    }
}
