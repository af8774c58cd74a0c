package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * Stand-in for the host's media provider (authority "media"), which Robolectric lacks. It keeps the
 * classic MediaStore schema in SQLite (tables audio_meta, artists, albums, audio_genres,
 * audio_genres_map, audio_playlists, audio_playlists_map, video, images; views audio, album_info,
 * artist_info), so the raw table and column names that the app puts into its selections resolve.
 * Counts, keys and years are computed from the rows. One in-memory database per volume ("external",
 * its alias "external_primary", and "internal"). MediaStore.scanFile and MediaScannerConnection
 * reach {@link MediaLibrary#scanFile} through call("scan_file"). Installed by {@link MediaLibrary#install}.
 */
public class MediaProvider extends ContentProvider {
    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ALBUMS_ID = 4, ARTISTS = 5, ARTISTS_ID = 6,
            ARTIST_ALBUMS = 7, GENRES = 8, GENRES_ID = 9, GENRE_MEMBERS = 10, PLAYLISTS = 11, PLAYLISTS_ID = 12,
            PLAYLIST_MEMBERS = 13, PLAYLIST_MEMBERS_ID = 14, VIDEO = 15, VIDEO_ID = 16, IMAGES = 17, IMAGES_ID = 18;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String[] paths = {"audio/media", "audio/media/#", "audio/albums", "audio/albums/#", "audio/artists",
                "audio/artists/#", "audio/artists/#/albums", "audio/genres", "audio/genres/#", "audio/genres/#/members",
                "audio/playlists", "audio/playlists/#", "audio/playlists/#/members", "audio/playlists/#/members/#",
                "video/media", "video/media/#", "images/media", "images/media/#"};
        for (int i = 0; i < paths.length; i++) {
            // Only these paths match, and any other Uri throws IllegalArgumentException, while
            // Android's media provider also serves paths such as audio/media/#/genres.
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + paths[i], i + 1);
        }
    }

    /** Columns of audio_meta besides _id; the audio view adds the artist and album names and keys. */
    private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, date_added, date_modified,"
            + " title, title_key, duration, artist_id, album_id, album_artist, composer, track, year, is_music,"
            + " is_podcast, is_ringtone, is_alarm, bookmark";
    private static final String FILE_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
            + " _display_name TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER, title TEXT";
    private static final String[] SCHEMA = {
        "CREATE TABLE audio_meta (" + FILE_COLUMNS + ", title_key TEXT, duration INTEGER, artist_id INTEGER,"
            + " album_id INTEGER, album_artist TEXT, composer TEXT, track INTEGER, year INTEGER,"
            + " is_music INTEGER DEFAULT 1, is_podcast INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
            + " is_alarm INTEGER DEFAULT 0, bookmark INTEGER)",
        "CREATE TABLE artists (artist_id INTEGER PRIMARY KEY AUTOINCREMENT, artist_key TEXT UNIQUE, artist TEXT)",
        "CREATE TABLE albums (album_id INTEGER PRIMARY KEY AUTOINCREMENT, album_key TEXT UNIQUE, album TEXT)",
        "CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
        "CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, genre_id INTEGER,"
            + " UNIQUE (audio_id, genre_id))",
        "CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, name TEXT,"
            + " date_added INTEGER, date_modified INTEGER)",
        "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
            + " playlist_id INTEGER, play_order INTEGER)",
        "CREATE TABLE video (" + FILE_COLUMNS + ", duration INTEGER, artist TEXT, album TEXT)",
        "CREATE TABLE images (" + FILE_COLUMNS + ", bucket_display_name TEXT)",
        "CREATE VIEW audio AS SELECT audio_meta._id AS _id, " + AUDIO_COLUMNS + ", artist, artist_key, album, album_key"
            + " FROM audio_meta LEFT JOIN artists USING (artist_id) LEFT JOIN albums USING (album_id)",
        // An album's artist is its album artist when a track names one, else its (greatest) track artist.
        "CREATE VIEW album_info AS SELECT album_id AS _id, album, album_key, MIN(year) AS minyear,"
            + " MAX(year) AS maxyear, COALESCE(MAX(album_artist), MAX(artist)) AS artist, MAX(artist_id) AS artist_id,"
            + " MAX(artist_key) AS artist_key, COUNT(*) AS numsongs FROM audio WHERE is_music=1 GROUP BY album_id",
        "CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist_key,"
            + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
            + " FROM audio WHERE is_music=1 GROUP BY artist_id",
    };

    /** The provider of the test before; Robolectric drops it without closing its databases. */
    private static MediaProvider last;
    private final SQLiteDatabase external = open(), internal = open();

    private static SQLiteDatabase open() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        return db;
    }

    @Override
    public boolean onCreate() {
        if (last != null) {
            last.external.close();
            last.internal.close();
        }
        last = this;
        return true;
    }

    private SQLiteDatabase db(Uri uri) {
        // Any first segment other than internal, whether external_primary or an unknown name, uses
        // the external database, whereas Android's media provider rejects volume names it does not
        // know.
        return "internal".equals(uri.getPathSegments().get(0)) ? internal : external;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private static String id(Uri uri, int segment) {
        return uri.getPathSegments().get(segment);
    }

    /** What a query reads from: a table, a view, or a sub-select with its own arguments. */
    private static String source(int code, Uri uri, List<String> args) {
        switch (code) {
            case MEDIA: case MEDIA_ID: return "audio";
            case ALBUMS: case ALBUMS_ID: return "album_info";
            case ARTISTS: case ARTISTS_ID: return "artist_info";
            case ARTIST_ALBUMS:
                args.add(id(uri, 3));
                args.add(id(uri, 3));
                return "(SELECT album_info.*, (SELECT COUNT(*) FROM audio_meta WHERE artist_id=?"
                        + " AND album_id=album_info._id AND is_music=1) AS numsongs_by_artist FROM album_info"
                        + " WHERE _id IN (SELECT album_id FROM audio_meta WHERE artist_id=? AND is_music=1))";
            case GENRES: case GENRES_ID: return "audio_genres";
            case GENRE_MEMBERS:
                args.add(id(uri, 3));
                return "(SELECT audio.*, audio_id, genre_id FROM audio JOIN audio_genres_map"
                        + " ON audio._id=audio_id WHERE genre_id=?)";
            case PLAYLISTS: case PLAYLISTS_ID: return "audio_playlists";
            case PLAYLIST_MEMBERS: case PLAYLIST_MEMBERS_ID:
                args.add(id(uri, 3));
                return "(SELECT audio_playlists_map._id AS _id, audio_id, playlist_id, play_order, " + AUDIO_COLUMNS
                        + ", artist, artist_key, album, album_key FROM audio_playlists_map JOIN audio"
                        + " ON audio._id=audio_id WHERE playlist_id=?)";
            case VIDEO: case VIDEO_ID: return "video";
            default: return "images";
        }
    }

    /** Adds "_id=?" when the Uri ends in a number, which names one row. */
    private static void one(Uri uri, StringBuilder where, List<String> args) {
        if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            where.append(where.length() == 0 ? "_id=?" : " AND _id=?");
            args.add(uri.getLastPathSegment());
        }
    }

    /** The table a write goes to, and the restriction that the Uri adds to the caller's selection. */
    private static String table(int code, Uri uri, List<String> args, StringBuilder where) {
        if (code == GENRE_MEMBERS || code == PLAYLIST_MEMBERS || code == PLAYLIST_MEMBERS_ID) {
            where.append(code == GENRE_MEMBERS ? "genre_id=?" : "playlist_id=?");
            args.add(id(uri, 3));
        }
        one(uri, where, args);
        switch (code) {
            case MEDIA: case MEDIA_ID: return "audio_meta";
            case GENRES: case GENRES_ID: return "audio_genres";
            case GENRE_MEMBERS: return "audio_genres_map";
            case PLAYLISTS: case PLAYLISTS_ID: return "audio_playlists";
            case PLAYLIST_MEMBERS: case PLAYLIST_MEMBERS_ID: return "audio_playlists_map";
            case VIDEO: case VIDEO_ID: return "video";
            case IMAGES: case IMAGES_ID: return "images";
            default: throw new UnsupportedOperationException("Read-only URI " + uri);
        }
    }

    private static String and(StringBuilder where, String selection) {
        if (selection == null || selection.isEmpty()) {
            return where.length() == 0 ? null : where.toString();
        }
        return where.length() == 0 ? selection : where + " AND (" + selection + ")";
    }

    private static String[] args(List<String> args, String[] selectionArgs) {
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().equals(Arrays.asList("none", "media_scanner"))) {
            // The scanner here runs within each scan call: no volume is ever being scanned.
            return new MatrixCursor(new String[] {MediaStore.MEDIA_SCANNER_VOLUME});
        }
        int code = match(uri);
        List<String> args = new ArrayList<>();
        String from = source(code, uri, args);
        StringBuilder where = new StringBuilder();
        one(uri, where, args);
        String sql = SQLiteQueryBuilder.buildQueryString(false, from, projection, and(where, selection), null, null,
                sortOrder, uri.getQueryParameter("limit"));
        Cursor c = db(uri).rawQuery(sql, args(args, selectionArgs));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri gets null here, while Android's media provider answers its media Uris with
        // MIME types such as vnd.android.cursor.dir/audio.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        int code = match(uri);
        SQLiteDatabase db = db(uri);
        ContentValues values = new ContentValues(initial);
        long now = System.currentTimeMillis() / 1000;
        if ((code == MEDIA || code == PLAYLISTS || code == VIDEO || code == IMAGES) && !values.containsKey("date_added")) {
            values.put("date_added", now);
        }
        if (code == IMAGES && values.getAsString("_data") != null) {
            // An image's bucket is its folder, which Images.Media's default sort order names.
            values.put("bucket_display_name", new File(values.getAsString("_data")).getParentFile().getName());
        }
        if (code == PLAYLISTS && !values.containsKey("date_modified")) {
            values.put("date_modified", now);
        }
        if (code == GENRE_MEMBERS || code == PLAYLIST_MEMBERS) {
            values.put(code == GENRE_MEMBERS ? "genre_id" : "playlist_id", Long.parseLong(id(uri, 3)));
            if (code == PLAYLIST_MEMBERS && !values.containsKey("play_order")) {
                values.put("play_order", count(db, "audio_playlists_map", "playlist_id=?", id(uri, 3)));
            }
        }
        String table = table(code, uri, new ArrayList<>(), new StringBuilder());
        long id = inTransaction(db, () -> {
            String genre = code == MEDIA ? names(db, values) : null;
            long row = db.insertOrThrow(table, null, values);
            if (code == MEDIA) {
                setGenre(db, row, genre);
            }
            return row;
        });
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues initial, String selection, String[] selectionArgs) {
        int code = match(uri);
        SQLiteDatabase db = db(uri);
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        String table = table(code, uri, args, where);
        ContentValues values = new ContentValues(initial);
        int count = inTransaction(db, () -> {
            if (!table.equals("audio_meta")) {
                return db.update(table, values, and(where, selection), args(args, selectionArgs));
            }
            // The caller's selection may name view columns (artist, album...), so it is run on the view.
            String ids = "_id IN (SELECT _id FROM audio WHERE " + nonNull(and(where, selection)) + ")";
            String[] bound = args(args, selectionArgs);
            boolean hasGenre = values.containsKey("genre");
            String genre = names(db, values);
            int rows = values.size() == 0 ? 0 : db.update(table, values, ids, bound);
            if (hasGenre) {
                try (Cursor c = db.rawQuery("SELECT _id FROM audio_meta WHERE " + ids, bound)) {
                    rows = Math.max(rows, c.getCount());
                    while (c.moveToNext()) {
                        setGenre(db, c.getLong(0), genre);
                    }
                }
            }
            return rows;
        });
        changed(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        SQLiteDatabase db = db(uri);
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        String table = table(code, uri, args, where);
        String clause = and(where, selection);
        String[] bound = args(args, selectionArgs);
        // Only database rows are removed and the file named by _data stays on disk, whereas
        // Android's media provider also deletes the file of a removed media row.
        int count = inTransaction(db, () -> {
            // Rows of the maps that point at removed tracks, genres or playlists go with them.
            String gone = "(SELECT _id FROM " + (table.equals("audio_meta") ? "audio" : table) + " WHERE "
                    + nonNull(clause) + ")";
            if (table.equals("audio_meta")) {
                db.execSQL("DELETE FROM audio_genres_map WHERE audio_id IN " + gone, bound);
                db.execSQL("DELETE FROM audio_playlists_map WHERE audio_id IN " + gone, bound);
                return db.delete(table, "_id IN " + gone, bound);
            }
            if (table.equals("audio_genres") || table.equals("audio_playlists")) {
                db.execSQL("DELETE FROM " + (table.equals("audio_genres") ? "audio_genres_map WHERE genre_id"
                        : "audio_playlists_map WHERE playlist_id") + " IN " + gone, bound);
            }
            return db.delete(table, clause, bound);
        });
        changed(uri);
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any method but scan_file goes to ContentProvider.call, which returns null, while
        // Android's media provider answers more methods.
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle result = new Bundle();
        result.putParcelable(Intent.EXTRA_STREAM, MediaLibrary.scanFile(getContext(), new File(arg)));
        return result;
    }

    private static String nonNull(String clause) {
        return clause == null ? "1" : clause;
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private static long count(SQLiteDatabase db, String table, String where, String arg) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, new String[] {arg})) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Turns the names that a track's values carry (artist, album, genre) into rows of artists, albums
     * and a genre to be mapped, and sets title_key; returns the genre, or null when none was given.
     */
    private static String names(SQLiteDatabase db, ContentValues values) {
        for (String kind : new String[] {"artist", "album"}) {
            if (values.containsKey(kind)) {
                String name = values.getAsString(kind);
                values.remove(kind);
                values.put(kind + "_id", rowFor(db, kind + "s", kind, kind + "_id", name));
            }
        }
        if (values.containsKey("title")) {
            values.put("title_key", MediaStore.Audio.keyFor(values.getAsString("title")));
        }
        String genre = values.getAsString("genre");
        values.remove("genre");
        return genre;
    }

    private static long rowFor(SQLiteDatabase db, String table, String column, String idColumn, String name) {
        if (name == null || name.isEmpty()) {
            name = MediaStore.UNKNOWN_STRING;
        }
        String key = MediaStore.Audio.keyFor(name);
        try (Cursor c = db.rawQuery("SELECT " + idColumn + " FROM " + table + " WHERE " + column + "_key=?",
                new String[] {key})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues row = new ContentValues();
        row.put(column, name);
        row.put(column + "_key", key);
        return db.insertOrThrow(table, null, row);
    }

    /** A track has at most one genre here, as the scan reads one genre tag. */
    private static void setGenre(SQLiteDatabase db, long audioId, String genre) {
        db.delete("audio_genres_map", "audio_id=?", new String[] {String.valueOf(audioId)});
        if (genre == null || genre.isEmpty()) {
            return;
        }
        long genreId;
        try (Cursor c = db.rawQuery("SELECT _id FROM audio_genres WHERE name=?", new String[] {genre})) {
            genreId = c.moveToFirst() ? c.getLong(0) : -1;
        }
        if (genreId < 0) {
            ContentValues row = new ContentValues();
            row.put("name", genre);
            genreId = db.insertOrThrow("audio_genres", null, row);
        }
        ContentValues member = new ContentValues();
        member.put("audio_id", audioId);
        member.put("genre_id", genreId);
        db.insertOrThrow("audio_genres_map", null, member);
    }

    private static <T> T inTransaction(SQLiteDatabase db, Supplier<T> work) {
        db.beginTransaction();
        try {
            T result = work.get();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}
