/*
 * Lists the entries of one folder in the background, keeps the files ending in .jpg or .png, and
 * builds an AlbumFolderArtworkPages from their absolute paths set to page one. onPostExecute
 * passes the result to the callback on the UI thread. The result is null when the path is null,
 * missing or not a directory, when the folder has no entries or no matching files, or when an
 * exception is thrown.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.SearchResult;

import java.io.File;
import java.util.ArrayList;

public final class AlbumFolderArtworkTask extends AsyncTask {
    private Context context;
    private String folderPath;
    private ResultCallback callback;

    public AlbumFolderArtworkTask(Context context, String path, ResultCallback callback) {
        this.context = context;
        folderPath = path;
        this.callback = callback;
    }

    private SearchResult loadArtwork() {
        SearchResult result = null;

        try {
            if (folderPath != null) {
                File folderFile = new File(folderPath);
                if (folderFile.exists() && folderFile.isDirectory()) {
                    File files[] = folderFile.listFiles();
                    if (files != null && files.length > 0) {
                        ArrayList filenames = new ArrayList();
                        for (int i = 0; i < files.length; i++) {
                            // The name is lowercased only for the extension test, so "COVER.JPG"
                            // matches, while the stored path keeps its own case.
                            String filename = files[i].getName().toLowerCase();
                            if (filename.endsWith(".jpg") || filename.endsWith(".png")) {
                                filenames.add(files[i].getAbsolutePath());
                            }
                        }

                        if (filenames.size() > 0) {
                            result = new AlbumFolderArtworkPages(this, filenames);
                            // filenames is non-empty here, so there is at least one page;
                            // moveToFirst sets page 1 so the callback can call getItems right
                            // away.
                            if (result.getPageCount() > 0) {
                                result.moveToFirst();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including one from reading image sizes in the pages constructor,
            // leaves result null.
            Log.e("ArtGetAllFromAlbumFolderTask", "Error while fetching for album folder artwork: ", ex);
        }

        return result;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadArtwork();
    }

    @Override
    public final void onPostExecute(Object result) {
        SearchResult searchResult = (SearchResult) result;
        // The callback also runs with null when nothing was found, and it is called before
        // super.onPostExecute.
        callback.onResult(searchResult);
        super.onPostExecute(result);
    }
}
