/*
 * Surface lifecycle callback for VideoView. Creating the surface records the holder and opens the
 * video; destroying it clears the holder, hides the controls and closes the video; and a size
 * change can start playback.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.view.SurfaceHolder;

final class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final VideoView videoView;
    
    VideoSurfaceCallback(VideoView videoView) {
      super();
      this.videoView = videoView;
    }
    
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        videoView.surfaceWidth = w;
        videoView.surfaceHeight = h;
        // Playback starts only when a player exists, the target state is 3, and the new surface
        // size exactly equals the video size.
        boolean isValidState = (videoView.targetState == 3);
        boolean hasValidSize = !(videoView.videoWidth != w || videoView.videoHeight != h);
        if (videoView.mediaPlayer != null && isValidState && hasValidSize) {
            // A position saved in seekWhenPrepared is applied before starting, and 0 means there
            // is nothing to seek to.
            if (videoView.seekWhenPrepared != 0) {
                videoView.seekTo(videoView.seekWhenPrepared);
            }
            videoView.start();
            if (videoView.mediaController != null) {
                if (videoView.mediaController.isShowing()) {
                    // Hiding first makes show attach the window again, recomputing its position
                    // and width from the anchor.
                    videoView.mediaController.hide();
                }
                videoView.mediaController.show();
            }
        }
    }

    public final void surfaceCreated(SurfaceHolder holder) {
        videoView.surfaceHolder = holder;
        videoView.openVideo();
    }

    public final void surfaceDestroyed(SurfaceHolder holder) {
        // The holder is cleared and the controls are hidden before closeVideo runs.
        videoView.surfaceHolder = null;
        if (videoView.mediaController != null) {
            videoView.mediaController.hide();
        }
        
        videoView.closeVideo();
    }
}
