/*
 * Finds, reads and writes album artwork cached as files in an albums directory on external
 * storage, named after a 32-character MD5 hex key. A key comes from one of two sources: the audio
 * file path, used when metadata reads as null for that album, or the album's folder plus album
 * name, looked up in MediaStore when not supplied. Readers (findAlbumArt and its wrappers) try the
 * per-file key first, then the album key, and prefer an exact-size variant before decoding the
 * full-size file. A zero-length file means artwork was searched for and none was found, and it
 * reads back as the shared placeholder bitmap. findAndSaveAlbumArt tries embedded art, then images
 * in the album folder, then an online search, and writes empty marker files if all of them fail.
 * Saving writes a full-size image plus grid, list and thumbnail variants, and three static LRU
 * caches hold keys and metadata results until clearCaches is called.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.SearchResult;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class AlbumArtHelper {
    /**
     * Columns are read by index in getAlbumKey: 0 is the album name and 1 is the audio file path.
     */
    private final static String[] projection = new String[] { "album", "_data" };
    
    /**
     * Maps the Long album id to the album key computed by getAlbumKey. The default sizeOf counts
     * each entry as one, so this holds up to 600 albums.
     */
    private final static android.support.v4.util.LruCache albumPathCache = new android.support.v4.util.LruCache(600);
    /**
     * Maps the album id to a Boolean that is true when readMetadata returned null.
     * getCachedAlbumHash and hasNoAlbumArt share it, so the first file read for an album decides
     * the result for all of that album's files.
     */
    private final static android.support.v4.util.LruCache noArtCache = new android.support.v4.util.LruCache(600);
    
    /**
     * Maps a file path to its per-file key, or to the marker literal when the album's metadata was
     * found and the album key must be used instead.
     */
    private final static android.support.v4.util.LruCache hashCache = new android.support.v4.util.LruCache(100);
    /**
     * One MessageDigest is shared by every hash call. Calls lock on it because instances are not
     * thread-safe, and digest() resets it so each hash starts clean.
     */
    private static MessageDigest md5Digest;
    static {
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // On failure the field stays null and the error is only logged.
            Log.e("AlbumArtHelper", "MD5 algorithm not found: ", e);
        }
    }
    
    /**
     * Looks up by album key only, because the file argument is null. The placeholder is mapped to
     * null, so callers get the same null for "never cached" and for "searched, none found".
     */
    public static Bitmap getAlbumArt(Context context, Long albumId, int width,
            int height) {
        Bitmap bitmap = findAlbumArt(context, null, albumId, width, height,
                false, null);
        if (bitmap == ArtworkHelper2.PLACEHOLDER_BITMAP) {
            bitmap = null;
        }
        return bitmap;
    }
    
    /**
     * Unlike the other wrappers, this one returns the placeholder unchanged, so a caller can tell
     * "searched, none found" apart from "not cached" by comparing against
     * ArtworkHelper2.PLACEHOLDER_BITMAP.
     */
    public static Bitmap getAlbumArtWithOptions(Context context, Long albumId,
            int width, int height, BitmapFactory.Options options) {
        return findAlbumArt(context, null, albumId, width, height, false,
                options);
    }
    
    /**
     * Width and height of -1 skip the sized-variant lookup, so only the full-size file is read.
     */
    public static Bitmap getAlbumArtForAlbum(Context context, String file,
            Long albumId) {
        Bitmap bitmap = findAlbumArt(context, file, albumId, -1, -1, false,
                null);
        if (bitmap == ArtworkHelper2.PLACEHOLDER_BITMAP) {
            bitmap = null;
        }
        return bitmap;
    }
    
    public static Bitmap getAlbumArtSized(Context context, String file,
            Long albumId, int width, int height) {
        Bitmap bitmap = findAlbumArt(context, file, albumId, width, height,
                false, null);
        if (bitmap == ArtworkHelper2.PLACEHOLDER_BITMAP) {
            bitmap = null;
        }
        return bitmap;
    }
    
    /**
     * Returns null when storage is not mounted, the albums directory is missing, or no file exists
     * under either key. Returns the placeholder when the matched file is empty. onlyFromCache only
     * matters when file is non-null: after a per-file miss it stops before the album-key step,
     * which can query MediaStore. For example, a 200×200 request with a per-file key first tries
     * the name with ".200.200.ppo", then the full-size ".ppo" file.
     */
    public static Bitmap findAlbumArt(Context context, String file,
            Long albumId, int width, int height, boolean onlyFromCache,
            BitmapFactory.Options options) {
        Bitmap bitmap = null;
        
        // check card to store album art in
        String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState))
            return bitmap;
        
        // check for album art directory
        File albumArtDir = new File(Environment.getExternalStorageDirectory(),
                "/PlayerPro/Albums");
        if (!albumArtDir.exists())
            return bitmap; // no directory, don't continue...
                
        // try album file first
        if (file != null) {
            // Null here means the album has metadata or the file was never checked, so the lookup
            // falls through to the album key.
            String hash = getCachedAlbumHash(file, albumId);
            if (hash != null) {
                String filenameBase = "playerpro.album." + hash;
                
                // Sized variants exist only for the grid, list and thumbnail sizes written by
                // saveAlbumArtInternal. Any other size misses here and is decoded from the
                // full-size file.
                if (width > 0 && height > 0) { // sized image
                    bitmap = readSizedCacheFile(albumArtDir, filenameBase,
                            width, height, options);
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
                
                // not sized, use full
                bitmap = readScaledCacheFile(albumArtDir, filenameBase, width,
                        height, options);
                
                if (bitmap != null) {
                    return bitmap;
                }
            }
            
            // Skips getAlbumKey, which on an albumPathCache miss queries MediaStore.
            if (onlyFromCache) {
                return null;
            }
        }
        
        // Passing null path and album makes getAlbumKey fill both from the first MediaStore row
        // for this album on a cache miss.
        String hash = getAlbumKey(context, null, null, albumId);
        if (hash != null) {
            String filenameBase = "playerpro.album." + hash;
            
            if (width > 0 && height > 0) { // sized image
                bitmap = readSizedCacheFile(albumArtDir, filenameBase, width,
                        height, options);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            
            // not sized, use full
            bitmap = readScaledCacheFile(albumArtDir, filenameBase, width,
                    height, options);
        }
        
        return bitmap;
    }

    /**
     * Has three outcomes: null when no variant of this size exists, the placeholder when the file
     * is a zero-length marker, and otherwise the decoded image.
     */
    private static Bitmap readSizedCacheFile(File albumArtDir,
            String filenameBase, int width, int height,
            BitmapFactory.Options options) {
        File albumArt = new File(albumArtDir, filenameBase + "." + width + "."
                + height + ".ppo");
        if (albumArt.exists()) {
            if (albumArt.length() > 0) {
                return BitmapHelper.decodeFile(albumArt, options);
            } else {
                return ArtworkHelper2.PLACEHOLDER_BITMAP;
            }
        }
        return null;
    }
    
    /**
     * Uses the same key order as findAlbumArt but checks only the full-size file. If the per-file
     * file exists but is empty, this returns null at once without trying the album key. albumPath
     * and album reach getAlbumKey and are used only on an albumPathCache miss.
     */
    public static Uri getAlbumArtUri(Context context, String path,
            String albumPath, String album, Long albumId) {

        Uri artUri = null;

        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state))
            return artUri;

        File dir = new File(Environment.getExternalStorageDirectory(),
                "/PlayerPro/Albums");
        if (!dir.exists()) {
            return artUri;
        }

        // try album file first
        if (path != null) {
            String hash = getCachedAlbumHash(path, albumId);
            if (hash != null) {
                File f = albumArtFile(dir, hash);
                if (f.exists()) {
                    if (f.length() > 0) {
                        // Below API level 8 the URI is parsed from the bare path; from level 8 on,
                        // Uri.fromFile builds a file-scheme URI.
                        if (Build.VERSION.SDK_INT < 8) {
                            artUri = Uri.parse(f.getPath());
                        } else {
                            artUri = Uri.fromFile(f);
                        }
                    }
                    return artUri;
                }
            }
        }

        String hash = getAlbumKey(context, albumPath, album, albumId);
        if (hash != null) {
            File f = albumArtFile(dir, hash);
            if (f.exists() && f.length() > 0) {

                if (Build.VERSION.SDK_INT < 8) {
                    artUri = Uri.parse(f.getPath());
                } else {
                    artUri = Uri.fromFile(f);
                }
            }
        }

        return artUri;
    }

    /**
     * Builds the search phrase from the fields present, in this order: artist and album, artist
     * only, album only, then track. With artist "X" and album "Y" the phrase is "X Y album".
     * Returns null when all three are null.
     */
    static SearchResult searchAlbumResults(String album, String artist,
            String track, int maxResults, boolean extended, int imageSize) {
        SearchResult result;
        if (album != null && artist != null) {
            GoogleArtFinder.getInstance();
            result = GoogleArtFinder.searchArt(artist + " " + album + " album",
                    maxResults, extended, imageSize);
        } else if (album == null && artist != null) {
            GoogleArtFinder.getInstance();
            result = GoogleArtFinder.searchArt(artist + " artist", maxResults,
                    extended, imageSize);
        } else if (artist == null && album != null) {
            GoogleArtFinder.getInstance();
            result = GoogleArtFinder.searchArt(album + " album", maxResults,
                    extended, imageSize);
        } else if (track != null) {
            GoogleArtFinder.getInstance();
            result = GoogleArtFinder.searchArt(track + " album", maxResults,
                    extended, imageSize);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Checks the album key only, never a per-file key, and returns the file only when it is
     * non-empty, so empty markers yield null.
     */
    public static File getAlbumArtFile(Context context, Long albumId) {
        File albumArt = null;

        String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState))
            return albumArt;

        File albumArtDir = new File(Environment.getExternalStorageDirectory(),
                "/PlayerPro/Albums");
        if (!albumArtDir.exists()) {
            return albumArt;
        }

        String hash = getAlbumKey(context, null, null, albumId);
        if (hash != null) {
            File f = new File(albumArtDir, "playerpro.album." + hash + ".ppo");
            if (f.exists() && f.length() > 0) {
                albumArt = f;
            }
        }

        return albumArt;
    }

    /**
     * Builds the full-size file name; sized variants add ".W.H" before the extension.
     */
    private static File albumArtFile(File albumDir, String key) {
        return new File(albumDir, "playerpro.album." + key + ".ppo");
    }

    /**
     * A cached key wins over any path or album passed in, so the first computation for an album id
     * fixes its key. On a miss, missing values come from the first audio row with this album_id.
     * The file path is cut to its folder with the trailing slash kept: "/sdcard/Music/A/01.mp3"
     * becomes "/sdcard/Music/A/". The key is the MD5 of folder followed by album name.
     */
    public static String getAlbumKey(Context context, String path, String album,
            Long albumId) {
        String hash = null;
        hash = (String) albumPathCache.get(albumId);
        if (hash == null) {
            if (path == null || album == null) {
                Cursor cursor = MusicUtils.query(context,
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "album_id="
                                + albumId, null, null);
                // No cursor or no rows returns null without caching anything, so the next call
                // queries again.
                if (cursor == null) {
                    return hash;
                }
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return hash;
                }
                if (album == null)
                    album = cursor.getString(0);
                if (path == null) {
                    path = cursor.getString(1);
                    if (path != null) {
                        int lastSlash = path.lastIndexOf('/');
                        if (lastSlash != -1) {
                            // Keeping the trailing slash matches the folder format built in
                            // findAndSaveAlbumArt, so callers that pass a folder there get the
                            // same key as this lookup.
                            path = path.substring(0, lastSlash + 1);
                        }
                    }
                }
                cursor.close();
            }
            
            hash = md5OfStrings(path, album);
            albumPathCache.put(albumId, hash);
        }
        return hash;
    }

    /**
     * Returns 32 lowercase hex digits, or an empty string for a null input. getBytes uses the
     * platform default charset.
     */
    private static String md5OfString(String s) {
        if (s == null) {
            return "";
        } else {
            byte[] b = null;
            synchronized (md5Digest) {
                if (md5Digest != null) {
                    md5Digest.update(s.getBytes());
                    b = md5Digest.digest();
                }
            }
            return b != null ? toHexString(b) : String.valueOf(s.hashCode());
        }
    }

    /**
     * Two update calls followed by digest() give the same hash as digesting the two strings
     * joined, so ("/a/", "b") hashes like "/a/b".
     */
    private static String md5OfStrings(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return "";
        } else {
            byte[] b = null;
            synchronized (md5Digest) {
                if (md5Digest != null) {
                    md5Digest.update(s1.getBytes());
                    md5Digest.update(s2.getBytes());
                    b = md5Digest.digest();
                }
            }
            return b != null ? toHexString(b) : String.valueOf(new StringBuilder(
                    s1).append(s2).toString().hashCode());
        }
    }
    
    /**
     * Signum 1 makes BigInteger read the bytes as unsigned. toString(16) drops leading zeros, so
     * the result is left-padded to 32 digits (16 bytes, two digits each). A digest starting with
     * byte 0x0a gives 31 digits and gets one "0" prepended.
     */
    private static String toHexString(byte[] bytes) {
        String hash = new BigInteger(1, bytes).toString(16);
        int zeros = 32 - hash.length();
        if (zeros > 0) {
            StringBuilder sb = new StringBuilder();
            while (zeros > 0) {
                sb.append("0");
                zeros--;
            }
            sb.append(hash);
            hash = sb.toString();
        }
        return hash;
    }

    /**
     * Only the in-memory keys and metadata flags are dropped; files on disk are untouched. Later
     * lookups recompute keys and re-read metadata.
     */
    public static void clearCaches() {
        albumPathCache.evictAll();
        hashCache.evictAll();
        noArtCache.evictAll();
    }

    /**
     * Copies the stream into a temp file in the app cache directory, then saves it with a null
     * folder, so the album key comes from MediaStore unless already cached. Returns false if
     * storage is unmounted, the cache directory can't be created, the temp file can't be made, or
     * the copy fails.
     */
    public static boolean saveAlbumArtStream(Context context, String file,
            String album, long albumId, InputStream stream) {
        boolean status = false;   
        
        File tmpAlbumArtFile = null;
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            File tmpAlbumArtDir = new File(Environment
                    .getExternalStorageDirectory(),
                    "/Android/data/com.lorvirel.playerprolegacy/cache/");
            if (tmpAlbumArtDir.exists() || tmpAlbumArtDir.mkdirs()) {
                try {
                    tmpAlbumArtFile = File.createTempFile("playerpro.tmp.",
                            ".ppo", tmpAlbumArtDir);
                } catch (IOException e) {
                }
                
                if (tmpAlbumArtFile != null) {
                    try {
                        if (ArtworkHelper2.writeStreamToFile(tmpAlbumArtFile, stream)) {
                            return saveAlbumArtFile(context, file, null, album, albumId,
                                    tmpAlbumArtFile);
                        }
                    } finally {
                        // The finally block runs after saveAlbumArtFile has produced its result,
                        // so the temp file is deleted only once the save has finished reading it.
                        tmpAlbumArtFile.delete();
                    }
                }
            }
        }
        
        return status;
    }
    
    public static boolean saveAlbumArtFile(Context context, String file,
            String folder, String album, long albumId, File albumArtTempFile) {
        return saveAlbumArtInternal(context, file, folder, album, albumId,
                albumArtTempFile, null);
    }
    
    /**
     * Exactly one of albumArtTempFile and albumArt is the source; if both are null, the method
     * returns false. The per-file key is used when file is given and yields one; otherwise the
     * album key is used. Images larger than the thumbnail size are decoded downscaled and
     * re-encoded as JPEG at quality 75, and smaller ones are copied byte for byte. Returns true
     * only if the grid variant could be decoded from the written full-size file.
     */
    private static boolean saveAlbumArtInternal(Context context, String file,
            String folder, String album, long albumId, File albumArtTempFile,
            byte[] albumArt) {
        BufferedOutputStream out = null;
        
        String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            return false;
        }
        File dir = new File(Environment.getExternalStorageDirectory(),
                "/PlayerPro/Albums");

        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }

        String hash = null;
        if (file != null) {
            hash = getCachedAlbumHash(file, Long.valueOf(albumId));
        }
        if (hash == null) {
            hash = getAlbumKey(context, folder, album, Long.valueOf(albumId));
        }
        if (hash == null) {
            return false;
        }
        
        // RGB_565 uses two bytes per pixel. The same options object is reused for the downscaled
        // decode and for decoding the grid variant later.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        
        InputStream picture = null;
        Bitmap bm = null;
        if (albumArtTempFile != null || albumArt != null) {
            // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            int imageWidth = -1;
            int imageHeight = -1;
            if (albumArtTempFile != null) {
                BitmapFactory.decodeFile(albumArtTempFile.getAbsolutePath(),
                        options);
                imageWidth = options.outWidth;
                imageHeight = options.outHeight;
            } else if (albumArt != null) {
                BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length,
                        options);
                imageWidth = options.outWidth;
                imageHeight = options.outHeight;
            }
            
            int thumbSize = ArtworkHelper2.getThumbnailSize(context);
            // Either side over the limit triggers scaling. With a limit of 500, a 1200×800 image
            // is decoded downscaled, while a 400×400 image keeps bm null and is copied unchanged
            // below.
            if (imageWidth > thumbSize || imageHeight > thumbSize) {
                if (albumArtTempFile != null) {
                    bm = BitmapHelper.decodeScaledFile(albumArtTempFile, imageWidth,
                            imageHeight, thumbSize, thumbSize, options);
                } else if (albumArt != null) {
                    bm = BitmapHelper.decodeBytes(albumArt, imageWidth, imageHeight,
                            thumbSize, thumbSize, options);
                } else {
                    bm = null;
                }
                
                if (bm == null) {
                    return false;
                }
                
                // A null config means the decoded format is not one of Bitmap.Config, so the
                // bitmap is copied to RGB_565. The original is recycled only when the copy is a
                // distinct object.
                if (bm.getConfig() == null) {
                    Bitmap bm2 = bm.copy(Bitmap.Config.RGB_565, false);
                    if (bm2 != null && bm2 != bm) {
                        bm.recycle();
                        bm = bm2;
                    }
                }
            }
        }
        
        // images that were not scaled down are copied as they are
        if (bm == null) {
            try {
                if (albumArtTempFile != null) {
                    picture = new BufferedInputStream(
                            new FileInputStream(albumArtTempFile), 32768);
                } else if (albumArt != null) {
                    picture = new ByteArrayInputStream(albumArt);
                } else {
                    // Caught just below, so a call with no source logs and returns false.
                    throw new IllegalArgumentException("No source");
                }
            } catch (Exception e) {
                Log.e("AlbumArtHelper", "Failed to create input stream for album art: ", e);
                return false;
            }
        }
        
        String baseFilename = "playerpro.album." + hash;
        StringBuilder fileSb = new StringBuilder();
        // Opening the stream overwrites any existing full-size file, including an empty marker
        // left by a failed search.
        File f = new File(dir, fileSb.append(baseFilename).append(".ppo").toString());
        try {
            // writing the bytes to the file system...
            out = new BufferedOutputStream(new FileOutputStream(f), 32768);
            if (picture != null) {
                int len;
                byte[] buf = new byte[32768];
                while ((len = picture.read(buf, 0, 32768)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } else if (bm != null){
                // Recycled right after encoding because the variants below are decoded from the
                // written file, not from this bitmap.
                bm.compress(Bitmap.CompressFormat.JPEG, 75, out);
                bm.recycle();
            }
        } catch (Exception e) {
            Log.e("AlbumArtHelper",
                    "Failed to update/create album art: ", e);
            return false;
        } finally {
            try {
                // Close errors are ignored. If the FileOutputStream could not be opened, out is
                // null here and that close is swallowed as well.
                out.close();
            } catch (Exception e) {
            }
            try {
                if (picture != null) {
                    picture.close();
                }
            } catch (Exception e) {
            }
        }
            
        // These sizes become the ".W.H" parts of the variant names, and readers must ask for
        // exactly these sizes to hit a variant file.
        int gridIconSize = ArtworkHelper2.getGridItemSize(context);
        Resources resources = context.getResources();
        int listIconSize = resources.getDimensionPixelSize(R.dimen.default_list_dimen);
        int thumbIconSize = resources.getDimensionPixelSize(R.dimen.default_thumb_dimen);
        
        if (f.exists()) {
            // If we successfully created the full size album art, also
            // create the grid, list and thumbnail sized ones
            
            // Grid icon
            Bitmap gridIcon = BitmapHelper.decodeFileExact(f, -1, -1, gridIconSize,
                    gridIconSize, false, options);
            if (gridIcon != null) {
                fileSb.delete(0, fileSb.length());
                File gridIconFile = new File(dir, 
                        fileSb.append(baseFilename).append(".").append(gridIconSize)
                        .append(".").append(gridIconSize).append(".ppo")
                        .toString());
                boolean success = false;
                try {
                    out = new BufferedOutputStream(new FileOutputStream(
                            gridIconFile), 32768);
                    success = gridIcon.compress(Bitmap.CompressFormat.JPEG, 75, out);
                } catch (Exception e) {
                    Log.e("AlbumArtHelper",
                            "Failed to create a grid copy of bitmap for album: " + album);
                } finally {
                    try {
                        out.close();
                    } catch (Exception ex) {
                    }
                }
                // Removes a partly written file, because a non-empty but broken file would be
                // decoded and an empty one would read as the placeholder.
                if (!success && gridIconFile.exists()) {
                    gridIconFile.delete();
                }
                
                // List icon
                float scale = Math.min((float) listIconSize / gridIcon.getWidth(),
                        (float) listIconSize / gridIcon.getHeight());
                int w = (int) Math.floor((float) gridIcon.getWidth() * scale);
                int h = (int) Math.floor((float) gridIcon.getHeight() * scale);
                Bitmap listIcon = Bitmap
                        .createScaledBitmap(gridIcon, w, h, true);
                if (listIcon != null) {
                    fileSb.delete(0, fileSb.length());
                    File listIconFile = new File(dir, fileSb.append(baseFilename)
                            .append(".").append(listIconSize).append(".")
                            .append(listIconSize).append(".ppo").toString());
                    success = false;
                    try {
                        out = new BufferedOutputStream(new FileOutputStream(
                                listIconFile), 32768);
                        success = listIcon.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    } catch (Exception e) {
                        Log.e("AlbumArtHelper",
                                "Failed to create a resized list copy of bitmap for album: " + album);
                    } finally {
                        try {
                            out.close();
                        } catch (Exception ex) {
                        }
                    }
                    if (!success && listIconFile.exists()) {
                        listIconFile.delete();
                    }
                    listIcon.recycle();
                }
                
                // Thumbnail
                scale = Math.min((float) thumbIconSize / gridIcon.getWidth(),
                        (float) thumbIconSize / gridIcon.getHeight());
                w = (int) Math.floor((float) gridIcon.getWidth() * scale);
                h = (int) Math.floor((float) gridIcon.getHeight() * scale);
                Bitmap thumbIcon = Bitmap.createScaledBitmap(gridIcon, w, h, true);
                if (thumbIcon != null) {
                    fileSb.delete(0, fileSb.length());
                    File thumbIconFile = new File(dir, fileSb.append(baseFilename)
                            .append(".").append(thumbIconSize).append(".")
                            .append(thumbIconSize).append(".ppo").toString());
                    success = false;
                    try {
                        out = new BufferedOutputStream(new FileOutputStream(
                                thumbIconFile), 32768);
                        success = thumbIcon.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    } catch (Exception e) {
                        Log.e("AlbumArtHelper",
                                "Failed to create a resized list copy of bitmap for album: " + album);
                    } finally {
                        try {
                            out.close();
                        } catch (Exception ex) {
                        }
                    }
                    if (!success && thumbIconFile.exists()) {
                        thumbIconFile.delete();
                    }
                    thumbIcon.recycle();
                }
                
                gridIcon.recycle();
                // Returns true even if the list or thumbnail writes failed; only the grid decode
                // decides the result.
                return true;
            }
            // Reached when the full-size file can't be decoded into the grid variant. Deleting it
            // leaves no undecodable full-size entry behind.
            f.delete();
        }
        return false;
    }

    /**
     * Works like saveAlbumArtStream, but the temp file is filled by downloading imagePath. The
     * temp file is deleted in the finally block after the save returns.
     */
    private static boolean saveAlbumArtFromPath(Context context, String file,
            String folder, String album, long albumId, String imagePath) {
        boolean status = false;
        
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            File tmpAlbumArtDir = new File(Environment
                    .getExternalStorageDirectory(),
                    "/Android/data/com.lorvirel.playerprolegacy/cache/");
            if (tmpAlbumArtDir.exists() || tmpAlbumArtDir.mkdirs()) {
                File tmpAlbumArtFile = null;
                try {
                    tmpAlbumArtFile = File.createTempFile("playerpro.tmp.",
                            ".ppo", tmpAlbumArtDir);
                } catch (IOException e) {
                    // Ignore
                }
                
                if (tmpAlbumArtFile != null) {
                    try {
                        if (ArtworkHelper2.downloadFile(tmpAlbumArtFile, imagePath, true)) {
                            return saveAlbumArtFile(context, file, folder, album, albumId,
                                    tmpAlbumArtFile);
                        }
                    } finally {
                        tmpAlbumArtFile.delete();
                    }
                }                
            }
        }
        
        return status;
    }

    /**
     * Saves an in-memory image, such as embedded art, without going through a temp file.
     */
    public static boolean saveAlbumArtBytes(Context context, String file,
            String folder, String album, long albumId, byte[] albumArt) {
        return saveAlbumArtInternal(context, file, folder, album, albumId, null,
                albumArt);
    }

    /**
     * Runs four stages in order, and each later stage runs only while status is false: embedded
     * art from the audio file, an image file in the album's folder, an online search when
     * allowNetwork is set, and finally empty marker files under the album key. Any folder passed
     * in is replaced by the audio file's directory once a path is known.
     */
    public static boolean findAndSaveAlbumArt(Context context, String file, String track,
            String folder, String album, long albumId, String artist,
            boolean allowNetwork) {
        File albumArtFile = null;
        boolean status = false;
        String sdRoot = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        
        // First - check for embedded album art
        String path = null;
        // Without a file, the first audio row for this album id supplies a path to read embedded
        // art from.
        if (file != null) {
            path = file;
        } else {
            Cursor c = MusicUtils.query(context,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                        "_data",
                    }, "album_id=" + String.valueOf(albumId), null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    path = c.getString(0);
                }
                c.close();
            }
        }

        if (path != null) {
            int lastSlash = path.lastIndexOf('/');
            if (lastSlash != -1) {
                // Keeps the trailing slash so the folder matches the format getAlbumKey builds,
                // giving the same album key.
                folder = path.substring(0, lastSlash + 1);
            }
            byte[] albumArt = ArtworkRetriever.getEmbeddedArt(context, path);
            if (albumArt != null) {
                // A failed save leaves status false, so the later stages still run.
                status = saveAlbumArtBytes(context, file, folder, album, albumId,
                        albumArt);
            }
        }

        // Get artist and album if needed
        if (album == null || artist == null) {
            Cursor cursor = MusicUtils.query(context,
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] {
                        "_id", "artist", "album"
                    }, "_id=" + String.valueOf(albumId), null, "album_key");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    artist = cursor.getString(1);
                    album = cursor.getString(2);
                }
                cursor.close();
            }
        }
        
        // MediaStore's unknown placeholder is treated as absent, so it is never used as a search
        // term or as part of an image filename.
        if (MediaStore.UNKNOWN_STRING.equals(album)) {
            album = null;
        }
        if (MediaStore.UNKNOWN_STRING.equals(artist)) {
            artist = null;
        }
        
        // Second - check for album art in same folder as file
        if (!status && folder != null && !MusicUtils.isUnknown(album)) {
            // Finds the albums that have music directly in this folder. LIKE folder% matches
            // everything below it, and NOT LIKE folder%/% drops subfolders. With folder "/m/A/",
            // "/m/A/01.mp3" counts but "/m/A/cd2/01.mp3" does not. Empty album names are excluded.
            Cursor sameAlbumCursor = MusicUtils.query(
                    context,
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[] {
                        "album"
                    },
                    "_id IN (SELECT DISTINCT album_id FROM audio_meta WHERE _data LIKE ? AND _data NOT LIKE ? AND is_music=1) AND album != ''",
                    new String[] {
                            folder + "%", folder + "%/%"
                    }, null);
            if (sameAlbumCursor != null) {
                boolean sameAlbum = true;
                int numalbums = sameAlbumCursor.getCount();
                if (numalbums > 0) {
                    sameAlbumCursor.moveToFirst();
                    String firstalbum = null;
                    // Compares each album name with the one before it, ignoring case, and stops at
                    // the first mismatch. sameAlbum stays true only when every row names the same
                    // album.
                    for (int j = 0; j < numalbums; j++) {
                        String thisalbum = sameAlbumCursor.getString(0);
                        sameAlbum = sameAlbum
                                && (firstalbum == null || firstalbum
                                        .equalsIgnoreCase(thisalbum));
                        if (!sameAlbum) {
                            break;
                        }
                        sameAlbumCursor.moveToNext();
                        firstalbum = thisalbum;
                    }
                    // The folder is still scanned when it holds several albums, but then only the
                    // folder image and files named after the album are accepted.
                    String[] files = new File(folder).list();
                    if (files != null) {
                        // trackBonus is the rank of the current pick, and lower is better. A file
                        // replaces bestmatch only if it ranks strictly better, and exact names end
                        // the scan at once. The scan runs from the last entry down, so among
                        // equal-rank files the highest index wins. If "cover.jpg" and
                        // "albumart_x_large.jpg" are both present, the large one takes rank 1 and
                        // the other rank-3 match never replaces it.
                        int trackBonus = 1000;
                        int bestmatch = -1;
                        String lowerAlbum = album.toLowerCase();
                        String albumjpg = lowerAlbum + ".jpg";
                        String albumjpeg = lowerAlbum + ".jpeg";
                        String albumpng = lowerAlbum + ".png";
                        for (int j = files.length - 1; j >= 0; j--) {
                            String lower = files[j].toLowerCase();
                            if (lower.equals("folder.jpg")
                                    || lower.equals("folder.jpeg")
                                    || lower.equals(albumjpg)
                                    || lower.equals(albumjpeg)
                                    || lower.equals(albumpng)) {
                                bestmatch = j;
                                // exact match, stop looking
                                break;
                            } else if (sameAlbum
                                    && (lower.equals("albumart.jpg") || lower
                                            .equals("albumart.jpeg"))) {
                                bestmatch = j;
                                // exact match, stop looking
                                break;
                            } else if (sameAlbum
                                    && lower.startsWith("albumart")
                                    && (lower.endsWith("large.jpg") || lower
                                            .endsWith("large.jpeg"))
                                    && trackBonus > 1) {
                                // album, large
                                bestmatch = j;
                                trackBonus = 1;
                            } else if (sameAlbum && lower.contains("albumart")
                                    && (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
                                    && trackBonus > 2) {
                                // album art file
                                bestmatch = j;
                                trackBonus = 2;
                            } else if (sameAlbum
                                    && (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
                                    && trackBonus > 3) {
                                // all by same artist/album.
                                // This is risky, but by now we are hopefully
                                // just trying to get some art instead of none
                                bestmatch = j;
                                trackBonus = 3;
                            } else if (sameAlbum && lower.endsWith(".png")
                                    && trackBonus > 4) {
                                // all by same artist/album.
                                // This is risky, but by now we are hopefully
                                // just trying to get some art instead of none
                                bestmatch = j;
                                trackBonus = 4;
                            }
                        }
                        if (bestmatch != -1) {
                            // saveAlbumArtFile reads the folder image and writes copies, leaving
                            // the source file in place.
                            albumArtFile = new File(folder, files[bestmatch]);
                            if (albumArtFile.exists()) {
                                status = saveAlbumArtFile(context, file, folder,
                                        album, albumId, albumArtFile);
                            }
                        }
                    }
                }
                sameAlbumCursor.close();
            }
        }

        // Third, search for online if allowed
        if (!status && allowNetwork) {
            try {
                SearchResult result = searchAlbumResults(album, artist, track, 20, true, 600);
                List<ArtworkImage> albumArtUrls = result != null ? result.getImages()
                        : null;
                if (albumArtUrls != null && albumArtUrls.size() > 0) {
                    // Only the first 20 results are considered.
                    if (albumArtUrls.size() > 20) {
                        albumArtUrls = albumArtUrls.subList(0, 20);
                    }
                    int bestid = -1;
                    int nextid = -1;
                    int bestmatchsize = -1;
                    int nextmatchsize = -1;
                    int fallbackid = -1;
                    int fallbackmatchsize = -1;
                    // First look through the list and see if we have ideal
                    // sizes
                    for (int j = 0, endj = albumArtUrls.size(); j < endj; j++) {
                        ArtworkImage ai = albumArtUrls.get(j);
                        int size = Math.max(ai.getWidth(), ai.getHeight());
                        if (size > bestmatchsize) {
                            if (size <= 500) {
                                nextmatchsize = bestmatchsize;
                                nextid = bestid;
                                bestmatchsize = size;
                                bestid = j;
                                if (ai.getUrl().indexOf("amazon") != -1) {
                                    break;
                                }
                            } else {
                                if (size < fallbackmatchsize
                                        || fallbackmatchsize == -1) {
                                    fallbackmatchsize = size;
                                    fallbackid = j;
                                }
                            }
                        } else if (size > nextmatchsize) {
                            nextmatchsize = size;
                            nextid = j;
                        }
                    }
                    // With no image of 500 or less, the smallest larger one is used. If that also
                    // fails, the first result is used.
                    if (bestid == -1) {
                        bestid = fallbackid;
                    }
                    if (bestid == -1) {
                        bestid = 0;
                    }
                    ArtworkImage ai = albumArtUrls.get(bestid);
                    status = saveAlbumArtFromPath(context, file, folder, album, albumId,
                            ai.getUrl());
                    // The runner-up is downloaded only if the first pick failed and it is a
                    // different entry.
                    if (!status) {
                        if (nextid >= 0 && nextid != bestid) {
                            ai = albumArtUrls.get(nextid);
                            status = saveAlbumArtFromPath(context, file, folder, album, albumId,
                                    ai.getUrl());
                        }
                    }
                }
            } catch (Exception e) {
                // Errors are only logged, and stage four then runs with status still false.
                Log.e("AlbumArtHelper.loadAlbumArt", "loadAlbumArt: album=" + album
                        + ",artist=" + artist, e);
            }
        }
        
        // Fourth - touch the album art file, so we won't search again
        String state = Environment.getExternalStorageState();
        if (!status && Environment.MEDIA_MOUNTED.equals(state)) {
            File tmpAlbumArtDir = new File(sdRoot, "/PlayerPro/Albums");
            if (tmpAlbumArtDir.exists() || tmpAlbumArtDir.mkdirs()) {
                String hash = getAlbumKey(context, folder, album, albumId);
                if (hash != null) {
                    String baseFilename = "playerpro.album." + hash;
                    StringBuilder fileSb = new StringBuilder();
                    File fullSize = new File(tmpAlbumArtDir, fileSb.append(
                            baseFilename).append(".ppo").toString());
                    // An existing file is left alone, so a real image is never truncated to a
                    // marker.
                    if (!fullSize.exists()) {
                        try {
                            fullSize.createNewFile();
                        } catch (Exception e) {
                        }
                    }
                    int gridIconSize = ArtworkHelper2.getGridItemSize(context);
                    Resources resources = context.getResources();
                    int listIconSize = resources.getDimensionPixelSize(R.dimen.default_list_dimen);
                    int thumbIconSize = resources.getDimensionPixelSize(R.dimen.default_thumb_dimen);

                    fileSb.delete(0, fileSb.length());
                    File gridIconFile = new File(tmpAlbumArtDir, fileSb.append(
                            baseFilename).append(".").append(gridIconSize)
                            .append(".").append(gridIconSize).append(".ppo")
                            .toString());
                    if (!gridIconFile.exists()) {
                        try {
                            gridIconFile.createNewFile();
                        } catch (Exception e) {
                        }
                    }
                    fileSb.delete(0, fileSb.length());
                    File listIconFile = new File(tmpAlbumArtDir, fileSb.append(
                            baseFilename).append(".").append(listIconSize)
                            .append(".").append(listIconSize).append(".ppo")
                            .toString());
                    if (!listIconFile.exists()) {
                        try {
                            listIconFile.createNewFile();
                        } catch (Exception e) {
                        }
                    }
                    fileSb.delete(0, fileSb.length());
                    File thumbIconFile = new File(tmpAlbumArtDir, fileSb
                            .append(baseFilename).append(".")
                            .append(thumbIconSize).append(".")
                            .append(thumbIconSize).append(".ppo").toString());
                    if (!thumbIconFile.exists()) {
                        try {
                            thumbIconFile.createNewFile();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        
        return status;
    }

    /**
     * The first call for an album id reads metadata from this file, and the result is cached for
     * every later file of the same album. Returns true when readMetadata returned null.
     */
    public static boolean hasNoAlbumArt(String file, Long albumId) {
        Boolean hasNoAlbumArt = (Boolean) noArtCache.get(albumId);
        if (hasNoAlbumArt == null) {
            hasNoAlbumArt = Boolean.valueOf(ArtworkRetriever.readMetadata(file) == null);
            noArtCache.put(albumId, hasNoAlbumArt);
        }
        return hasNoAlbumArt;
    }
    
    /**
     * onlyFromCache is true, so when a file is given and its per-file lookup misses, the album-key
     * step and its possible MediaStore query are skipped.
     */
    public static Bitmap getCachedAlbumArt(Context context, String file,
            Long albumId, int width, int height) {
        Bitmap bitmap = findAlbumArt(context, file, albumId, width, height,
                true, null);
        if (bitmap == ArtworkHelper2.PLACEHOLDER_BITMAP) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Decodes the full-size file to the requested size, and -1 sizes are passed through unchanged.
     * A zero-length marker returns the placeholder instead.
     */
    private static Bitmap readScaledCacheFile(File albumArtDir,
            String filenameBase, int width, int height,
            BitmapFactory.Options options) {
        File albumArt = new File(albumArtDir, filenameBase + ".ppo");
        if (albumArt.exists()) {
            if (albumArt.length() > 0) {
                return BitmapHelper.decodeFileExact(albumArt, -1, -1, width,
                        height, false, options);
            } else {
                return ArtworkHelper2.PLACEHOLDER_BITMAP;
            }
        }
        return null;
    }

    /**
     * Returns a per-file key only when readMetadata was null for the first file seen with this
     * album id. Paths from albums with metadata are cached with the marker, so later calls return
     * null without reading metadata again. The identity comparison matches because the value
     * stored below is the same interned literal.
     */
    private static String getCachedAlbumHash(String path, Long albumId) {
        String hash = null;
        if (path != null) {
            hash = (String) hashCache.get(path);
            if (hash != null) {
                if (hash == "^_^known^_^") {
                    hash = null;
                }
            } else {
                Boolean noArt = (Boolean) noArtCache.get(albumId);
                if (noArt == null) { // this is first time this albumId seen
                    noArt = Boolean.valueOf(ArtworkRetriever.readMetadata(path) == null);
                    noArtCache.put(albumId, noArt);
                }
                if (noArt) {
                    hash = md5OfString(path);
                    hashCache.put(path, hash);
                } else {
                    hashCache.put(path, "^_^known^_^");
                }
            }
        }
        return hash;
    }
    
    /**
     * Every file under the matching key is deleted and recreated empty, turning cached art into
     * "none found" markers. If the per-file key matches files that all delete successfully, the
     * album-key files are left alone. The result is true when the albums directory is missing, and
     * false when storage is unmounted or no key can be made.
     */
    public static boolean hasCachedAlbumArt(Context context, String file, Long albumId) {
        boolean hasArt = true;
        
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File tmpAlbumArtDir = new File(Environment
                    .getExternalStorageDirectory(), "/PlayerPro/Albums");
            if (tmpAlbumArtDir.exists()) {
                String hash = null;
                
                if (file != null) {
                    hash = getCachedAlbumHash(file, albumId);
                    if (hash != null && deleteMatchingFiles(tmpAlbumArtDir,
                            "playerpro.album." + hash + ".")) {
                        return hasArt;
                    }
                }
                
                hash = getAlbumKey(context, null, null, albumId);
                if (hash != null) {
                    hasArt = deleteMatchingFiles(tmpAlbumArtDir,
                            "playerpro.album." + hash + ".");
                } else {
                    hasArt = false;
                }
            }
        } else {
            hasArt = false;
        }
        
        return hasArt;
    }
    
    /**
     * Returns true only when files matched and every deletion attempted succeeded. Each matched
     * file is then recreated empty; createNewFile does nothing where the file still exists.
     * listFiles returns null when the directory can't be listed.
     */
    private static boolean deleteMatchingFiles(File dir, String prefix) {
        boolean status = false;
        File[] files = dir.listFiles(new PrefixFilenameFilter(prefix));
        if (files != null && files.length > 0) {
            status = true;
            for (int i = 0; i < files.length; i++) {
                if (!status || !files[i].delete()) {
                    status = false;
                }
                try {
                    files[i].createNewFile();
                } catch (Exception e) {
                }
            }
        }
        return status;
    }
}
