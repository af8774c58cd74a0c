/*
 * Runs one-time data migrations on an AsyncTask for an install coming from fromVersion, reporting
 * percent progress and completion to an optional listener. Each step runs when fromVersion is
 * below its threshold (98, 105, 108), so an older install runs several in order. The steps export
 * playlists, turn off pause-when-upside-down when shake is off, and move custom artwork images
 * from the PlayerPro folder into Artists, Albums and Genres subfolders with a .ppo extension.
 * Exceptions in the export and artwork steps are logged, and the task still completes with 100.
 */
package com.lorvirel.playerprolegacy;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;
import com.lorvirel.playerprolegacy.artwork.PrefixFilenameFilter;
import com.lorvirel.playerprolegacy.playlist.PlaylistFile;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

import java.io.File;

final class UpgradeTask extends AsyncTask {

    private final Context context;
    private final ArtworkUpdateListener listener;
    /**
     * Compared with strict less-than, so an install from exactly 98 skips the playlist export.
     */
    private final int fromVersion;

    public UpgradeTask(Context context, int fromVersion,
            ArtworkUpdateListener listener) {
        this.context = context;
        this.listener = listener;
        this.fromVersion = fromVersion;
    }

    // Lets the playlist export report progress through this task.
    void reportProgress(int progress) {
        // Called from the export running inside doInBackground; publishProgress hands the value to
        // onProgressUpdate on the UI thread.
        publishProgress(new Integer[]{progress});
    }

    private Integer upgrade() {
        PlayerProSettings settings =
                PlayerProSettings.createDeferred(context);

        if (fromVersion < 98) {
            try {
                PlaylistFile.exportPlaylists(context, null, null,
                        true, new UpgradeProgressForwarder(this));
            } catch (Exception e) {
                Log.e("UpgradeTask",
                        "Unexpected error caught while upgrading: ", e);
            }
        }

        if (fromVersion < 105) {
            // Only installs with shake off get the upside-down pause disabled; applyChanges is
            // called on the deferred settings right after.
            if (!settings.isShakeEnabled()) {
                settings.disableShakePauseUpsideDown();
                settings.applyChanges();
            }
        }

        if (fromVersion < 108) {
            // Move custom artwork from /PlayerPro into per-type folders
            // with the .ppo extension.
            try {
                File myRoot = null;
                // The step is skipped unless external storage is mounted and the PlayerPro folder
                // already exists.
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    myRoot = new File(Environment
                            .getExternalStorageDirectory(), "/PlayerPro/");
                    if (myRoot.exists() == false) {
                        myRoot = null;
                    }
                }

                if (myRoot != null) {
                    // File.listFiles returns null on an I/O error, hence the null checks on each
                    // array below.
                    File[] myCustomPictureAlbumFiles =
                            myRoot.listFiles(new PrefixFilenameFilter(
                                    "playerpro.album."));
                    File[] myCustomPictureArtistFiles =
                            myRoot.listFiles(new PrefixFilenameFilter(
                                    "playerpro.artist."));
                    File[] myCustomPictureGenreFiles =
                            myRoot.listFiles(new PrefixFilenameFilter(
                                    "playerpro.genre."));

                    // All three groups are counted first so percentages span the whole move: with
                    // 2 artist, 1 album and 1 genre file, progress goes 25, 50, 75, 100.
                    int totalFiles = 0;
                    int currentFile = 0;
                    totalFiles += (myCustomPictureAlbumFiles != null ?
                                myCustomPictureAlbumFiles.length : 0) +
                            (myCustomPictureArtistFiles != null ?
                                    myCustomPictureArtistFiles.length : 0) +
                            (myCustomPictureGenreFiles != null ?
                                        myCustomPictureGenreFiles.length : 0);

                    // Artists go first, then albums, then genres, with currentFile counting across
                    // groups; a loop only runs on a non-empty array, so totalFiles is above zero
                    // when it divides.
                    if (myCustomPictureArtistFiles != null &&
                            myCustomPictureArtistFiles.length > 0) {
                        File destFile;
                        File destDir = new File(Environment
                                .getExternalStorageDirectory(),
                                "/PlayerPro/Artists");
                        for (int k = 0; k < myCustomPictureArtistFiles.length;
                                k++) {
                            if (myCustomPictureArtistFiles[k] != null) {
                                // Square artist images are deleted rather
                                // than moved.
                                if (myCustomPictureArtistFiles[k].getName()
                                        .endsWith(".square.img")) {
                                    // A deleted square image still counts toward progress.
                                    myCustomPictureArtistFiles[k].delete();
                                } else {
                                    // replaceAll takes a regular expression;
                                    // playerpro.artist.7.img becomes playerpro.artist.7.ppo inside
                                    // the Artists folder.
                                    destFile =
                                            new File(destDir,
                                                    myCustomPictureArtistFiles[k]
                                                            .getName()
                                                            .replaceAll(".img",
                                                                    ".ppo"));
                                    // If renameTo returns false, the file is copied to the
                                    // destination and the source deleted instead.
                                    if (!myCustomPictureArtistFiles[k]
                                            .renameTo(destFile)) {
                                        ArtworkHelper2.copyFile(
                                                myCustomPictureArtistFiles[k],
                                                destFile);
                                        myCustomPictureArtistFiles[k]
                                                .delete();
                                    }
                                }
                                // Integer math: the third of 4 files gives 300 / 4 = 75.
                                publishProgress(new Integer[]{(++currentFile * 100)
                                            / totalFiles});
                            }
                        }
                    }

                    if (myCustomPictureAlbumFiles != null &&
                            myCustomPictureAlbumFiles.length > 0) {
                        File destFile;
                        File destDir = new File(Environment
                                .getExternalStorageDirectory(),
                                "/PlayerPro/Albums");
                        for (int k = 0; k < myCustomPictureAlbumFiles.length;
                                k++) {
                            if (myCustomPictureAlbumFiles[k] != null) {
                                // Same rename-or-copy move as for artists, without the
                                // square-image case.
                                destFile =
                                        new File(destDir,
                                                myCustomPictureAlbumFiles[k]
                                                        .getName()
                                                        .replaceAll(".img",
                                                                ".ppo"));
                                if (!myCustomPictureAlbumFiles[k]
                                        .renameTo(destFile)) {
                                    ArtworkHelper2.copyFile(
                                            myCustomPictureAlbumFiles[k],
                                            destFile);
                                    myCustomPictureAlbumFiles[k]
                                            .delete();
                                }
                                publishProgress(new Integer[]{(++currentFile * 100)
                                    / totalFiles});
                            }
                        }
                    }

                    if (myCustomPictureGenreFiles != null
                            && myCustomPictureGenreFiles.length > 0) {
                        File destFile;
                        File destDir = new File(Environment
                                .getExternalStorageDirectory(),
                                "/PlayerPro/Genres");
                        for (int k = 0; k < myCustomPictureGenreFiles.length;
                                k++) {
                            if (myCustomPictureGenreFiles[k] != null) {
                                // Genres follow the same move as albums, into the Genres folder.
                                destFile =
                                        new File(destDir,
                                                myCustomPictureGenreFiles[k]
                                                        .getName()
                                                        .replaceAll(".img",
                                                                ".ppo"));
                                if (!myCustomPictureGenreFiles[k]
                                        .renameTo(destFile)) {
                                    ArtworkHelper2.copyFile(
                                            myCustomPictureGenreFiles[k],
                                            destFile);
                                    myCustomPictureGenreFiles[k]
                                            .delete();
                                }
                                publishProgress(new Integer[]{(++currentFile * 100)
                                        / totalFiles});
                            }
                        }
                    }

                }
            } catch (Exception e) {
                Log.e("UpgradeTask",
                        "Unexpected error caught while upgrading: ", e);
            }
        }

        // Always 100, whichever steps ran or failed.
        return 100;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs the upgrade on AsyncTask's background thread; params are ignored.
        return upgrade();
    }

    @Override
    protected void onPostExecute(Object result) {
        Integer integer = (Integer) result;
        if (listener != null) {
            // Runs on the UI thread after doInBackground; the listener, if any, receives 100.
            listener.onComplete(integer);
        }
        super.onPostExecute(integer);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // Every publishProgress call here passes an Integer array, so this cast holds; values[0]
        // is the percent.
        Integer[] progress = (Integer[]) values;
        if (listener != null) {
            listener.onProgress(progress);
        }
        super.onProgressUpdate(progress);
    }
}
