package com.lorvirel.playerprolegacy.video;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.widgets.VideoPlayerListener;
import com.lorvirel.playerprolegacy.widgets.VideoView;

/**
 * Plays videos full screen with the video controller: the library's videos of the "playlist"
 * extra from "position" on (the next one follows when the settings say so), or the video of the
 * intent's Uri.
 */
public class VideoPlayerActivity extends Activity {

    VideoView videoView;
    long[] playlistIds;
    int playlistPosition;
    private VideoPlayerListener controller;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.video_player);
        Intent intent = getIntent();
        playlistIds = intent.getLongArrayExtra("playlist");
        playlistPosition = icicle != null ? icicle.getInt("position") : intent.getIntExtra("position", 0);
        videoView = (VideoView) findViewById(R.id.videoview);
        controller = new VideoPlayerListener(this);
        videoView.setMediaController(controller);
        if (playlistIds != null && PlayerProSettings.createDeferred(this).isPlayNextVideo()) {
            videoView.setOnCompletionListener(new PlaybackCompletionListener(this));
        }
        Uri uri = playlistIds != null
                ? ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, playlistIds[playlistPosition])
                : intent.getData();
        videoView.setVideoUri(uri);
        videoView.start();
    }

    /** The last video of the list has played. */
    void onPlaylistFinished() {
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("position", playlistPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        controller.hide();
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    public void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
