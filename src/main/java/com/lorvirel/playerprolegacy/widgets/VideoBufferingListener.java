/*
 * Copies the percentage from each buffering update into the VideoView's currentBufferPercentage
 * field, overwriting the previous value.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.media.MediaPlayer;

final class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    
    final VideoView videoView;
    
    VideoBufferingListener(VideoView videoView) {
      super();
      this.videoView = videoView;
    }
    
    public final void onBufferingUpdate(MediaPlayer player, int percent) {
        this.videoView.currentBufferPercentage = percent;
    }
}
