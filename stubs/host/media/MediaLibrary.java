/*
 * Each add method writes a file through MediaFiles and passes it to scanFile. scanFile finds any
 * row with the same _data path, then inserts or updates the row with header and tag values,
 * deletes it when the file is gone, and registers audio and video with ShadowMediaPlayer under
 * three data sources.
 */
package host.media;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.reference.GenreTypes;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the host's media library under Robolectric: the media provider ({@link MediaProvider},
 * authority "media"), its scanner (tags and header of each file read through jaudiotagger) and the
 * registration of each scanned track or video with ShadowMediaPlayer, so that MediaPlayer prepares
 * and plays it by path, file: Uri or content://media Uri. Files are made at run time ({@link MediaFiles}).
 * Robolectric resets providers, players and external storage after each test, so call it in each test.
 *
 * <pre>
 * MediaLibrary.makeLibrary(context);                  // provider + 5 tracks, 3 albums, 3 genres, a video, art
 * MediaLibrary.install(context);                      // or an empty library, then:
 * long id = MediaLibrary.addTrack(context, "Title", "Artist", "Album", "Rock", 2010, 1);   // a 2 s WAV
 * long id2 = MediaLibrary.addTrack(context, "Title", "Artist", "Album", "Album artist", "Composer",
 *         "Rock", 2010, 2, 5, artworkFile);           // 5 s, artwork (or null) embedded in the tag
 * long video = MediaLibrary.addVideo(context, "Clip", 3);                  // a 3 s MP4 in Movies/
 * Uri image = MediaLibrary.addImage(context, new File(dir, "folder.jpg"), 0x3366cc);   // images/media row
 * Uri uri = MediaLibrary.scanFile(context, file);     // (re)reads one file, as MediaStore.scanFile does
 * MediaLibrary.scan(context, folder);                 // every file under a folder
 * </pre>
 * Tracks are written to Music/&lt;album artist or artist&gt;/&lt;album&gt;/ under the external storage
 * directory ({@link #musicFolder()}). makeLibrary makes (2 s each unless said):
 * Ana Reis - Coastline: 1 Morning Light (2011), 2 Harbor Walk (2012), Pop, with a folder.jpg;
 * Ana Reis - Nightfall: 1 Low Tide (2014), Jazz, no art;
 * The Fourth Gate - Foundry (composer M. Okafor, Rock, 2009, art embedded in the tags): 1 Iron Steps (3 s),
 * 2 Slow Burn by "The Fourth Gate feat. Ana Reis" with album artist The Fourth Gate;
 * the video Movies/Harbor Clip.mp4 (3 s) and the image Pictures/Lighthouse.jpg.
 * A MediaPlayer's prepareAsync reports prepared once the main looper is idled. MediaStore.scanFile and a
 * MediaScannerConnection instance rescan through the provider (Robolectric's static
 * MediaScannerConnection.scanFile only records the paths).
 */
public final class MediaLibrary {
    private static final Map<String, String> MIME_TYPES = Map.of("wav", "audio/x-wav", "mp3", "audio/mpeg",
            "ogg", "audio/ogg", "flac", "audio/flac", "m4a", "audio/mp4", "mp4", "video/mp4", "3gp", "video/3gpp",
            "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png");

    /** Held so that its level stays set: jaudiotagger logs each WAV it writes as SEVERE. */
    private static final Logger TAG_LOG = Logger.getLogger("org.jaudiotagger");

    private MediaLibrary() {
    }

    /** Registers the media provider with Robolectric, once per test. */
    public static void install(Context context) {
        try (ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(MediaStore.AUTHORITY)) {
            if (client != null && client.getLocalContentProvider() instanceof MediaProvider) {
                return;
            }
        }
        TAG_LOG.setLevel(Level.OFF);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    public static File musicFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Music");
    }

    /** A small library: two artists (and a featuring one), three albums, three genres, a video and art. */
    public static void makeLibrary(Context context) {
        install(context);
        File cover = new File(musicFolder(), "Ana Reis/Coastline/folder.jpg");
        addImage(context, cover, 0x2f6fb5);
        addTrack(context, "Morning Light", "Ana Reis", "Coastline", "Pop", 2011, 1);
        addTrack(context, "Harbor Walk", "Ana Reis", "Coastline", "Pop", 2012, 2);
        addTrack(context, "Low Tide", "Ana Reis", "Nightfall", "Jazz", 2014, 1);
        try {
            File art = MediaFiles.writeImage(new File(context.getCacheDir(), "foundry.png"), 0xb5452f);
            addTrack(context, "Iron Steps", "The Fourth Gate", "Foundry", null, "M. Okafor", "Rock", 2009, 1, 3, art);
            addTrack(context, "Slow Burn", "The Fourth Gate feat. Ana Reis", "Foundry", "The Fourth Gate",
                    "M. Okafor", "Rock", 2009, 2, 2, art);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        addVideo(context, "Harbor Clip", 3);
        addImage(context, new File(Environment.getExternalStorageDirectory(), "Pictures/Lighthouse.jpg"), 0xe0c050);
    }

    /** Writes a 2-second WAV tagged with these values (null leaves a tag out) and scans it; returns its audio id. */
    public static long addTrack(Context context, String title, String artist, String album, String genre, int year,
            int track) {
        return addTrack(context, title, artist, album, null, null, genre, year, track, 2, null);
    }

    public static long addTrack(Context context, String title, String artist, String album, String albumArtist,
            String composer, String genre, int year, int track, int seconds, File artwork) {
        install(context);
        File dir = new File(musicFolder(), name(albumArtist != null ? albumArtist : artist) + "/" + name(album));
        File file = new File(dir, String.format(Locale.ROOT, "%02d %s.wav", track, name(title)));
        try {
            MediaFiles.tag(MediaFiles.writeWav(file, seconds), title, artist, album, albumArtist, composer, genre,
                    year, track, artwork);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return ContentUris.parseId(scanFile(context, file));
    }

    /** Writes Movies/&lt;title&gt;.mp4 of the given length and scans it; returns its video id. */
    public static long addVideo(Context context, String title, int seconds) {
        install(context);
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name(title) + ".mp4");
        try {
            MediaFiles.writeMp4(file, seconds);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ContentUris.parseId(scanFile(context, file));
    }

    /** Writes a one-colour JPEG or PNG (after the name) and scans it; returns its images/media Uri. */
    public static Uri addImage(Context context, File file, int rgb) {
        install(context);
        try {
            MediaFiles.writeImage(file, rgb);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return scanFile(context, file);
    }

    /** Scans every file under a folder; returns how many went into the library. */
    public static int scan(Context context, File folder) {
        File[] files = folder.listFiles();
        int count = 0;
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                count += file.isDirectory() ? scan(context, file) : scanFile(context, file) != null ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Reads one audio, video or image file into the library, as a new row or over the row that has its
     * path; a file that is gone loses its row. Returns the row's Uri, or null for other files.
     */
    public static Uri scanFile(Context context, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            path = file.getAbsolutePath();
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the extensions in MIME_TYPES are scanned; any other file gives null and no row,
        // while a device's scanner accepts more types.
        String mime = dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (mime == null) {
            return null;
        }
        String volume = path.startsWith(Environment.getExternalStorageDirectory().getPath()) ? "external" : "internal";
        Uri base = mime.startsWith("audio/") ? MediaStore.Audio.Media.getContentUri(volume)
                : mime.startsWith("video/") ? MediaStore.Video.Media.getContentUri(volume)
                : MediaStore.Images.Media.getContentUri(volume);
        Uri uri = null;
        try (Cursor c = context.getContentResolver().query(base, new String[] {"_id"}, "_data=?",
                new String[] {path}, null)) {
            if (c.moveToFirst()) {
                uri = ContentUris.withAppendedId(base, c.getLong(0));
            }
        }
        if (!file.exists()) {
            if (uri != null) {
                context.getContentResolver().delete(uri, null, null);
            }
            return null;
        }
        // Images get no width or height columns and videos get only their duration, where a
        // device's scanner fills these in.
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("mime_type", mime);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("title", dot > 0 ? name.substring(0, dot) : name);
        int duration = 0;
        try {
            if (mime.startsWith("audio/")) {
                duration = readAudio(file, values);
                values.put("is_podcast", path.toLowerCase(Locale.ROOT).contains("/podcasts/") ? 1 : 0);
                values.put("is_music", path.toLowerCase(Locale.ROOT).contains("/podcasts/") ? 0 : 1);
            } else if (mime.startsWith("video/")) {
                duration = MediaFiles.mp4Duration(file);
                values.put("duration", duration);
            }
        } catch (Exception e) {
            Logger.getLogger("MediaLibrary").warning("Cannot read " + path + ": " + e);
        }
        if (uri == null) {
            uri = context.getContentResolver().insert(base, values);
        } else {
            context.getContentResolver().update(uri, values, null, null);
        }
        if (!mime.startsWith("image/")) {
            // The player is given a duration and no preparation delay, so MediaPlayer "plays" by
            // the shadow's clock without decoding the file.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
            for (String source : new String[] {path, Uri.fromFile(new File(path)).toString(), uri.toString()}) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), info);
            }
        }
        return uri;
    }

    /** Puts the header's duration and the tags into values; returns the duration in ms. */
    private static int readAudio(File file, ContentValues values) throws Exception {
        AudioFile audio = AudioFileIO.read(file);
        int duration = (int) Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
        values.put("duration", duration);
        Tag tag = audio.getTag();
        String title = first(tag, FieldKey.TITLE);
        if (title != null) {
            values.put("title", title);
        }
        values.put("artist", first(tag, FieldKey.ARTIST));
        values.put("album", first(tag, FieldKey.ALBUM));
        values.put("album_artist", first(tag, FieldKey.ALBUM_ARTIST));
        values.put("composer", first(tag, FieldKey.COMPOSER));
        String genre = first(tag, FieldKey.GENRE);
        // ID3v1-style genres come as a number, "(17)" or "17".
        if (genre != null && genre.matches("\\(?\\d+\\)?")) {
            genre = GenreTypes.getInstanceOf().getValueForId(Integer.parseInt(genre.replaceAll("\\D", "")));
        }
        values.put("genre", genre);
        // TRACK holds only the leading number, 3 for "3/12", while a device's column also encodes
        // the disc, as 1003 for track 3 of disc 1.
        values.put("track", leadingNumber(first(tag, FieldKey.TRACK)));
        values.put("year", leadingNumber(first(tag, FieldKey.YEAR)));
        return duration;
    }

    private static String first(Tag tag, FieldKey key) {
        try {
            String value = tag == null ? null : tag.getFirst(key);
            return value == null || value.trim().isEmpty() ? null : value.trim();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "3/12" gives 3, "2009-05-01" gives 2009. */
    private static Integer leadingNumber(String value) {
        String digits = value == null ? "" : value.replaceFirst("^(\\d+).*", "$1");
        return digits.matches("\\d+") ? Integer.valueOf(digits) : null;
    }

    private static String name(String value) {
        return value == null ? "Unknown" : value.replace('/', '_');
    }
}
