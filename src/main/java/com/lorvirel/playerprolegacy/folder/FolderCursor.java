package com.lorvirel.playerprolegacy.folder;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.lorvirel.playerprolegacy.MusicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Cursor listing the sub folders and audio files directly under a folder.
 */
final class FolderCursor extends MatrixCursor {

	// Cursor columns
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	private static final String[] COLUMNS = new String[] { "_id", "AUDIO_ID",
			"_data", "FILE_NAME", "artist", "duration",
			"NUMBER_TRACKS", "album_id", "FILE_TYPE" };

	// Column offset
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	private static final int DURATION = 5;
	private static final int NUMBER_TRACKS = 6;
	private static final int ALBUM_ID = 7;
	private static final int FILE_TYPE = 8;

	/**
	 * Rows come out as the parent entry, then folders sorted by lowercase name, then files in
	 * cursor order; c is closed at the end.
	 */
	public FolderCursor(Cursor c, File folder, File root, boolean useTitles) {
		super(COLUMNS);

		TreeMap<String, Object[]> folders = new TreeMap<String, Object[]>();
		ArrayList<Object[]> files = new ArrayList<Object[]>();

		String path = folder.getPath();
		int pathlen;

		if (path.endsWith(File.separator)) {
			pathlen = path.length();
		} else {
			// pathlen is where a child name begins: for "/music" it is 7, so "/music/a/b.mp3"
			// yields child "a".
			pathlen = path.length() + 1;
		}

		// The ".." row is left out at the filesystem root and at the given root.
		if (folder.getParentFile() != null) {
			if ((root == null || !root.getAbsolutePath().equals(folder.getAbsolutePath()))) {
				addRow(new Object[] { Long.valueOf(0), Long.valueOf(-1), null, "..", null,
						null, Long.valueOf(-1), Long.valueOf(-1), "PARENT_FOLDER" });
			}
		}

		int colDATA = c.getColumnIndexOrThrow("_data");
		int colARTIST = c.getColumnIndexOrThrow("artist");
		int colALBUM = c.getColumnIndexOrThrow("album");
		int colDURATION = c.getColumnIndexOrThrow("duration");
		int colAUDIO_ID = c.getColumnIndexOrThrow("_id");
		int colALBUM_ID = c.getColumnIndexOrThrow("album_id");
		int colTITLE = c.getColumnIndexOrThrow("title");

		while (c.moveToNext()) {

			String data = c.getString(colDATA);

			// Skips entries no longer than the folder prefix, which have no child name.
			if (pathlen >= data.length()) {
				continue;
			}

			String artist = c.getString(colARTIST);
			Long duration = c.getLong(colDURATION);
			Long albumId = c.getLong(colALBUM_ID);

			int index = data.indexOf(File.separatorChar, pathlen);
			String title;
			if (useTitles) {
				title = c.getString(colTITLE);
			} else {
				title = null;
			}

			// Process folders
			if (index != -1) {
				String dir = data.substring(pathlen, index);
				String dirLower = dir.toLowerCase();

				// Folders are merged case-insensitively; the first spelling seen is the one shown.
				Object[] row = folders.get(dirLower);

				if (row != null) {
					row[DURATION] = (Long) row[DURATION] + duration;
					row[NUMBER_TRACKS] = (Long) row[NUMBER_TRACKS] + 1;

					// String identity works here because only literals are stored in FILE_TYPE.
					if (row[FILE_TYPE] == "FOLDER" || (Long) row[ALBUM_ID] == albumId.longValue()) {
						// Already a plain folder, or the same album id
						continue;
					}

					// A track one more level down makes the folder plain; a different album at
					// this level makes it a compilation.
					if (data.indexOf(File.separatorChar, index + 1) != -1) {
						// Too much depth to be considered a "pure" album
						row[ALBUM_ID] = Long.valueOf(-1);
						row[FILE_TYPE] = "FOLDER";
					} else {
						// One folder
						row[ALBUM_ID] = Long.valueOf(-1);
						row[FILE_TYPE] = "COMPIL_FOLDER";
					}
				} else {
					// First folder part, add
					String fullPath = data.substring(0, index);
					String folderFileType;
					
					if (MusicUtils.isUnknown(c.getString(colALBUM))) {
						// The folder type is unkown if the album is unknown
						folderFileType = "UNKNOWN_ALBUM_FOLDER";
					} else {
						// Basic folder, start by assuming it is a album
						// until a track of another album is found under it.
						folderFileType = "ALBUM_FOLDER";
					}
					// Row id is the cursor position plus one, so 0 stays free for "..".
					folders.put(dirLower, new Object[] { Long.valueOf(c.getPosition() + 1),
							Long.valueOf(-1), fullPath, dir, null, duration,
							Long.valueOf(1), albumId, folderFileType });
				}
			} else {
				// Process files
				// Get the name of the file.
				String name = data.substring(pathlen);
				if (useTitles) {
					name = title;
				}
				long audioId = c.getLong(colAUDIO_ID);
				files.add(new Object[] { Long.valueOf(c.getPosition() + 1), audioId, data,
						name, artist, duration, Long.valueOf(0), albumId, "AUDIO_FILE" });
			}
		}

		for (Map.Entry<String, Object[]> entry : folders.entrySet()) {
			addRow(entry.getValue());
		}

		for (int i = 0; i < files.size(); i++) {
			addRow(files.get(i));
		}

		// The source cursor is closed here, so callers must not reuse it.
		c.close();
	}
}
