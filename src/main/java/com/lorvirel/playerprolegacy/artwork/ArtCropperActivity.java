/*
 * Lets the user crop the artwork of one album, artist or genre and save the cropped image. The
 * intent's id extras choose the target, checked in the order album, artist, genre. onCreate loads
 * the current image into the crop view and wires the aspect-ratio and rotate controls. Saving
 * writes the crop to a cache file and starts a background task that reports back through a
 * CropResultCallback. That callback is handed to the next instance on a configuration change and
 * reattached there. The outcome reaches the caller as a boolean "success" extra.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.edmodo.cropper.CropImageView;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

import java.io.File;

public class ArtCropperActivity extends Activity {
    CropImageView cropView;
    /**
     * Starts at 10:10, the same ratio onCreate applies to the crop view.
     */
    int aspectRatioX = 10;
    int aspectRatioY = 10;
    private String albumName;
    private String artistName;
    private long albumId;
    private long artistId;
    private String genreName;
    private long genreId;
    private boolean fullscreen;
    private ProgressDialog progressDialog;
    /**
     * Non-null only while a save task is running; it is what survives a configuration change.
     */
    private CropResultCallback saveCallback;

    /**
     * Tries album, then artist, then genre, taking the first id that is not -1. Any exception or
     * out-of-memory error yields null, which onCreate treats as a failure.
     */
    private Bitmap loadBitmap() {
        Bitmap bitmap = null;
        try {
            if (albumId != -1) {
                bitmap = AlbumArtHelper.getAlbumArtForAlbum(this, null, albumId);
            } else if (artistId != -1) {
                bitmap = ArtworkHelper.getArtistBitmapUnsized(artistId, artistName, ImageSize.LARGE);
            } else if (genreId != -1) {
                bitmap = GenreArtwork.loadGenreBitmap(genreName);
            }
        } catch (Exception | OutOfMemoryError e) {
        }
        return bitmap;
    }

    // Shows the size of the current crop rectangle as "width x height".
    static void updateCropDimensions(CropImageView view, TextView dimensionsView) {
        RectF rect = view.getActualCropRect();
        // The float edges are truncated, not rounded. For example, left 12.7 and right 312.2 give
        // a width of 299.5, shown as 299.
        dimensionsView.setText(String.valueOf((int) (rect.right - rect.left)) + " x "
                + String.valueOf((int) (rect.bottom - rect.top)));
    }

    /**
     * Clearing the callback first makes onRetainNonConfigurationInstance return null and stops
     * onDestroy from detaching it. The result code is always RESULT_OK, and the actual outcome
     * travels in the extra.
     */
    final void finishWithResult(Boolean status) {
        saveCallback = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent();
        intent.putExtra("success", status);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Finishes without setting a result, so the caller receives the default canceled result.
     */
    public void artEditorCancel(View v) {
        finish();
    }

    /**
     * Crops, writes the crop to a cache file, then starts the save task that matches the id set in
     * the intent. A null file ends the activity with failure.
     */
    public void artEditorSave(View v) {
        Bitmap bitmap = null;
        File file;
        try {
            bitmap = cropView.getCroppedImage();
            file = ArtworkHelper2.saveBitmapToCache(bitmap);
        } catch (OutOfMemoryError e) {
            file = null;
            finishWithResult(false);
        } finally {
            // The cropped bitmap is recycled on every path, because the save tasks are given the
            // file's path, not the bitmap.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        if (file == null) {
            finishWithResult(false);
            return;
        }
        // Same album, artist, genre precedence as loadBitmap. Each branch shows its own progress
        // message and creates the callback before starting the task, so the callback can be
        // retained if the screen rotates mid-save.
        if (albumId != -1) {
            progressDialog = ProgressDialog.show(this, "",
                    getString(R.string.dialog_saving_album_art), true, false);
            saveCallback = new CropResultCallback(this, file);
            AlbumArtLoadTask task = new AlbumArtLoadTask(this, null, albumName, albumId, file.getAbsolutePath(), saveCallback);
            task.execute();
        } else if (artistId != -1) {
            progressDialog = ProgressDialog.show(this, "",
                    getString(R.string.dialog_saving_pic), true, false);
            saveCallback = new CropResultCallback(this, file);
            ArtistArtSetTask task = new ArtistArtSetTask(this, artistId, artistName, null, file.getAbsolutePath(), saveCallback);
            task.execute();
        } else if (genreId != -1) {
            progressDialog = ProgressDialog.show(this, "",
                    getString(R.string.dialog_saving_genre_art), true, false);
            saveCallback = new CropResultCallback(this, file);
            ArtLoadTask task = new ArtLoadTask(this, genreId, genreName, file.getAbsolutePath(), saveCallback);
            task.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. A missing id defaults to -1, meaning that kind of
        // artwork is not the target.
        Intent intent = getIntent();
        if (intent != null) {
            albumName = intent.getStringExtra("album");
            artistName = intent.getStringExtra("artist");
            albumId = intent.getLongExtra("albumid", -1);
            artistId = intent.getLongExtra("artistid", -1);
            genreName = intent.getStringExtra("genre");
            genreId = intent.getLongExtra("genreid", -1);
            fullscreen = intent.getBooleanExtra("fullscreen", false);
        }
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The window flag is set before setContentView.
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.art_cropper);
        cropView = findViewById(R.id.cropimageview);
        SeekBar widthSeek = findViewById(R.id.aspectratioxseek);
        SeekBar heightSeek = findViewById(R.id.aspectratioyseek);
        ToggleButton aspectToggle = findViewById(R.id.fixedaspectratiotoggle);
        TextView dimensions = findViewById(R.id.cropimagedimensions);
        // Both seek bars start disabled, and the toggle listener is given both of them.
        widthSeek.setEnabled(false);
        heightSeek.setEnabled(false);
        // The touch listener on the cropper's overlay receives the dimensions TextView.
        cropView.findViewById(com.edmodo.cropper.R.id.CropOverlayView)
                .setOnTouchListener(new CropUpdateListener(this, dimensions));
        Button rotateButton = findViewById(R.id.buttonrotate);
        rotateButton.setOnClickListener(new RotateClickListener(this));
        aspectToggle.setOnCheckedChangeListener(new CropToggleListener(this, widthSeek, heightSeek));
        cropView.setAspectRatio(10, 10);
        TextView widthText = findViewById(R.id.aspectratiox);
        widthSeek.setOnSeekBarChangeListener(new CropWidthSeekListener(this, widthText));
        TextView heightText = findViewById(R.id.aspectratioy);
        heightSeek.setOnSeekBarChangeListener(new CropHeightSeekListener(this, heightText));

        if (albumId != -1) {
            setTitle(MusicUtils.getAlbumDisplayName(this, albumName));
        } else if (artistId != -1) {
            setTitle(MusicUtils.getArtistDisplayName(this, artistName));
        } else if (genreId != -1) {
            setTitle(genreName);
        } else {
            // No id was supplied, so there is nothing to crop.
            finishWithResult(false);
        }

        Bitmap bitmap = loadBitmap();
        if (bitmap != null) {
            cropView.setImageBitmap(bitmap);
        } else {
            finishWithResult(false);
        }
        // After a configuration change the previous instance's pending save callback comes back
        // here. The progress dialog is shown again with the matching message, and the callback is
        // pointed at this instance so the result reaches it.
        saveCallback = (CropResultCallback) getLastNonConfigurationInstance();
        if (saveCallback != null) {
            if (albumId != -1) {
                progressDialog = ProgressDialog.show(this, "",
                        getString(R.string.dialog_saving_album_art), true, false);
            } else if (artistId != -1) {
                progressDialog = ProgressDialog.show(this, "",
                        getString(R.string.dialog_saving_pic), true, false);
            } else if (genreId != -1) {
                progressDialog = ProgressDialog.show(this, "",
                        getString(R.string.dialog_saving_genre_art), true, false);
            }
            saveCallback.setActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away. The callback is detached so a task
        // finishing now does not reach this destroyed instance.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (saveCallback != null) {
            saveCallback.setActivity(null);
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returns null when no save is in flight, so the next instance starts without a progress
        // dialog.
        return saveCallback;
    }

}
