/*
 * Builds an in-memory cursor listing what lies directly inside one folder, starting from a cursor
 * of song file paths. An optional ".." row comes first, then the subfolders and then the audio
 * files, each sorted case-insensitively. The song cursor is read to the end and closed here, so
 * the caller must not use it afterwards.
 */
package com.lorvirel.playerprolegacy.settings;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the subfolders and audio files directly inside a folder, built from a cursor of song paths.
 */
/* package */
final class FolderListCursor extends MatrixCursor {
    /**
     * Column holding the name shown for a row: "..", a subfolder name or a file name.
     */
    public static final String FILE_NAME = "FILE_NAME";

    /**
     * Column holding the row kind: PARENT_FOLDER, FOLDER or AUDIO_FILE.
     */
    public static final String FILE_TYPE = "FILE_TYPE";

    private static final String[] COLUMNS = new String[] {
            "_id", MediaStore.Audio.AudioColumns.DATA, FILE_NAME, FILE_TYPE
    };

    public FolderListCursor(final Cursor songCursor, final File currentFolder) {
        super(COLUMNS);

        final String folderPath = currentFolder.getPath();
        // Add the ".." generated parent
        if (currentFolder.getParentFile() != null) {
            // The parent row has id 0 and no path. Other rows use 1 plus the song position, so
            // their ids never collide with it.
            Object[] rowData = {
                    0L, null, "..", "PARENT_FOLDER"
            };
            addRow(rowData);
        }

        if (songCursor != null) {
            // The prefix covers the folder path plus its separator, e.g. "/music" and "/music/"
            // both give 7.
            int prefixLen = folderPath.endsWith(File.separator) ? folderPath.length() : folderPath.length() + 1;
            TreeMap<String, Object[]> folders = new TreeMap<String, Object[]>();
            TreeMap<String, Object[]> files = new TreeMap<String, Object[]>();
            final int dataIdx = songCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
            String data, key, fileName;
            int end;
            while (songCursor.moveToNext()) {
                data = songCursor.getString(dataIdx);
                // With folder "/music", the path "/music/rock/a.mp3" has a separator at 11, so it
                // yields folder "rock" with path "/music/rock". The path "/music/b.mp3" has none
                // past the prefix and yields file "b.mp3".
                end = data.indexOf(File.separatorChar, prefixLen);
                if (end != -1) {
                    fileName = data.substring(prefixLen, end);
                    key = fileName.toLowerCase();
                    // The first song found under a subfolder defines its row. Later songs in it
                    // are dropped, and names differing only in case share one row.
                    if (folders.get(key) == null) {
                        folders.put(key, new Object[] {
                                1L + songCursor.getPosition(), data.substring(0, end), fileName, "FOLDER"
                        });
                    }
                } else {
                    fileName = data.substring(prefixLen);
                    // Files whose names differ only in case share a key, so the later one replaces
                    // the earlier.
                    files.put(fileName.toLowerCase(), new Object[] {
                            1L + songCursor.getPosition(), data, fileName, "AUDIO_FILE"
                    });
                }
            }

            // TreeMap iterates keys in sorted order, so folders appear alphabetically, followed by
            // files in the same order.
            for (Map.Entry<String, Object[]> entry : folders.entrySet()) {
                addRow(entry.getValue());
            }

            for (Map.Entry<String, Object[]> entry : files.entrySet()) {
                addRow(entry.getValue());
            }

            songCursor.close();
        }
    }
}
