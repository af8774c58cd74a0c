package com.lorvirel.playerprolegacy.widgets;

/** What the video controller (VideoPlayerListener) drives: the platform's media player controls and a title. */
public interface MediaPlayerControl {
    void start();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int pos);

    boolean isPlaying();

    int getBufferPercentage();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    String getTitle();
}
