/*
 * Builds an in-memory artists cursor from track rows. A single pass groups tracks by artist id,
 * keeping the first-seen name, the number of distinct album ids and the track count. The
 * per-artist rows are then ordered by the sort setting and added. The input cursor is consumed and
 * closed here, so callers must not reuse it.
 */
package com.lorvirel.playerprolegacy.artist;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * The artists of per-track rows (_id = artist id, artist, album_id, in artist order), one row
 * each with its album and track counts, in the order of the artist sort setting. The browsers
 * read its columns as those of the artists table: _id and artist come first.
 */
public class ArtistSortCursor extends MatrixCursor {

    private static final String[] COLUMNS = new String[] {
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS
    };

    /** Reads and closes the track rows; sorting is sorting_title, sorting_numalbums or sorting_numsongs. */
    public ArtistSortCursor(Cursor tracks, String sorting, boolean reversed) {
        super(COLUMNS);
        // Both maps are keyed by artist id; being linked, they keep the first-seen order of
        // artists, which is the order the rows start in before sorting.
        LinkedHashMap<Long, Object[]> artists = new LinkedHashMap<Long, Object[]>();
        LinkedHashMap<Long, HashSet<Long>> albums = new LinkedHashMap<Long, HashSet<Long>>();
        int idColumn = tracks.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
        int artistColumn = tracks.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
        int albumColumn = tracks.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
        while (tracks.moveToNext()) {
            Long id = Long.valueOf(tracks.getLong(idColumn));
            Object[] row = artists.get(id);
            if (row == null) {
                // The name is taken from an artist's first track only, and both counts start at 0.
                row = new Object[] {id, tracks.getString(artistColumn), Integer.valueOf(0), Integer.valueOf(0)};
                artists.put(id, row);
                albums.put(id, new HashSet<Long>());
            }
            // The album set removes duplicates, so an artist with tracks on albums 10, 10 and 11
            // ends with an album count of 2 and a track count of 3.
            albums.get(id).add(Long.valueOf(tracks.getLong(albumColumn)));
            row[2] = Integer.valueOf(albums.get(id).size());
            row[3] = Integer.valueOf((Integer) row[3] + 1);
        }
        // Closing the tracks cursor here means the constructor owns it; the column indexes were
        // looked up before the loop, so missing columns throw before any row is read.
        tracks.close();
        ArrayList<Object[]> rows = new ArrayList<Object[]>(artists.values());
        // The rows come in artist order, which the stable sort keeps among equal counts, reversed
        // or not, as the artists table's order does.
        final int column = "sorting_numalbums".equals(sorting) ? 2 : "sorting_numsongs".equals(sorting) ? 3 : -1;
        // Any sorting value other than the two count options, including null, falls back to the
        // first-seen (title) order.
        final int sign = reversed ? -1 : 1;
        if (column >= 0) {
            Collections.sort(rows, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    // Multiplying by -1 flips the order, so reversed counts sort from largest to
                    // smallest.
                    return sign * ((Integer) a[column]).compareTo((Integer) b[column]);
                }
            });
        } else if (reversed) {
            // For title order, reversing only turns the existing artist order around, since no
            // comparison is made.
            Collections.reverse(rows);
        }
        for (Object[] row : rows) {
            addRow(row);
        }
    }
}
