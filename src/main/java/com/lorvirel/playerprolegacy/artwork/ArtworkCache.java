/*
 * Keeps eight in-memory bitmap caches for album, artist, genre, folder and file artwork, each an
 * access-ordered map from a Long key to a decoded Bitmap, with a running byte count per map. A
 * typical load reads its map under that map's lock, decodes through a helper on a miss without
 * holding the lock, then stores either the bitmap or the shared ArtworkHelper2.PLACEHOLDER_BITMAP
 * that marks art as missing, and adjusts the count. Each store is followed by trimCaches, which
 * evicts least-recently-used real bitmaps cache by cache once the summed counts pass the limit.
 * The order of eviction depends on the current tab. Results go out as raw bitmaps, drawables, or
 * DrawableResult and BitmapResult wrappers that keep a null load apart from a placeholder.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;
import com.lorvirel.playerprolegacy.drawable.BitmapWrapDrawable;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Semaphore;

/**
 * Holds only static state and methods, so every caller shares one set of caches, counters, decode
 * options and purge lock.
 */
public final class ArtworkCache {

    /**
     * Each map is built access-ordered, so iteration runs from least to most recently used and the
     * purge loops evict the oldest entries first; because get() reorders such a map, reads are
     * also done under the map's lock.
     */
    private static LinkedHashMap<Long, Bitmap> idOptionsCache;
    private static LinkedHashMap<Long, Bitmap> idBitmapCache;
    private static LinkedHashMap<Long, Bitmap> artistBitmapCache;
    private static LinkedHashMap<Long, Bitmap> largeArtCache;
    private static LinkedHashMap<Long, Bitmap> squareArtCache;
    private static LinkedHashMap<Long, Bitmap> folderArtCache;
    private static LinkedHashMap<Long, Bitmap> genreArtCache;
    private static LinkedHashMap<Long, Bitmap> fileArtCache;

    /**
     * Byte totals for the matching maps as computed by bitmapByteSize; writes happen inside the
     * map's lock, while trimCaches and the purge methods read them without it, and volatile makes
     * each finished write visible to those reads.
     */
    private static volatile long idOptionsCacheSize;
    private static volatile long idBitmapCacheSize;
    private static volatile long artistBitmapCacheSize;
    private static volatile long largeArtCacheSize;
    private static volatile long squareArtCacheSize;
    private static volatile long folderArtCacheSize;
    private static volatile long genreArtCacheSize;
    private static volatile long fileArtCacheSize;

    /**
     * Shared results for the two non-bitmap outcomes: the EMPTY holders stand for a null load and
     * carry true, the MISSING holders stand for the placeholder bitmap and carry false.
     */
    private static final DrawableResult MISSING_DRAWABLE_HOLDER;
    private static final DrawableResult EMPTY_DRAWABLE_HOLDER;
    private static final BitmapResult EMPTY_BITMAP_HOLDER;
    private static final BitmapResult MISSING_BITMAP_HOLDER;

    /**
     * Each option set gets its own 32 KB temp buffer and an RGB_565 preference; defaultOptions
     * serves the id, artist and file lookups, secondaryOptions the large and square drawables,
     * tertiaryOptions the folder and genre drawables, and thumbnailOptions the holder lookups.
     */
    private static BitmapFactory.Options defaultOptions;
    private static BitmapFactory.Options secondaryOptions;
    private static BitmapFactory.Options tertiaryOptions;
    private static BitmapFactory.Options thumbnailOptions;

    /**
     * Byte ceiling fixed once in the static block; trimCaches starts only above it and purges down
     * to 2000000 bytes below it.
     */
    private static long cacheLimit;
    /**
     * Used by bitmapByteSize when a bitmap reports a null config.
     */
    private static int defaultBytesPerPixel;
    /**
     * Indexed by Bitmap.Config ordinal: ARGB_8888 counts 4 bytes per pixel and every other config
     * counts 2.
     */
    private static int[] bytesPerPixelByConfig;
    /**
     * One permit, so only one thread purges at a time; a thread that cannot get it skips trimming
     * rather than waiting.
     */
    private static Semaphore purgeLock;

    static {
        MISSING_DRAWABLE_HOLDER = new DrawableResult(null, false);
        EMPTY_DRAWABLE_HOLDER = new DrawableResult(null, true);
        EMPTY_BITMAP_HOLDER = new BitmapResult(null, true);
        MISSING_BITMAP_HOLDER = new BitmapResult(null, false);
        // Capacity 16, load factor 0.75, and accessOrder true; the last argument is what gives the
        // LRU iteration order the purges rely on.
        idBitmapCache = new LinkedHashMap(16, 0.75F, true);
        idOptionsCache = new LinkedHashMap(16, 0.75F, true);
        artistBitmapCache = new LinkedHashMap(16, 0.75F, true);
        largeArtCache = new LinkedHashMap(16, 0.75F, true);
        squareArtCache = new LinkedHashMap(16, 0.75F, true);
        folderArtCache = new LinkedHashMap(16, 0.75F, true);
        genreArtCache = new LinkedHashMap(16, 0.75F, true);
        fileArtCache = new LinkedHashMap(16, 0.75F, true);
        defaultOptions = new BitmapFactory.Options();
        defaultOptions.inTempStorage = new byte[32768];
        // RGB_565 is also the config bitmapByteSize counts at 2 bytes per pixel, half of
        // ARGB_8888.
        defaultOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        secondaryOptions = new BitmapFactory.Options();
        secondaryOptions.inTempStorage = new byte[32768];
        secondaryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        tertiaryOptions = new BitmapFactory.Options();
        tertiaryOptions.inTempStorage = new byte[32768];
        tertiaryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        thumbnailOptions = new BitmapFactory.Options();
        thumbnailOptions.inTempStorage = new byte[32768];
        thumbnailOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // 40% of the heap, kept between 8 MB and 12 MB
        long cachelimit = (long)(0.4F * (float)Runtime.getRuntime().maxMemory());
        // Example: a 16 MiB heap gives about 6.7 million bytes, raised to 8388608; a 64 MiB heap
        // gives about 26.8 million, cut to 12582912; a 24 MiB heap gives about 10.07 million and
        // is kept.
        if(cachelimit < 8388608L) {
            cachelimit = 8388608L;
        }

        if(cachelimit > 12582912L) {
            cachelimit = 12582912L;
        }

        cacheLimit = cachelimit;
        // Created with a single permit, so it acts as a non-blocking mutex for trimCaches.
        purgeLock = new Semaphore(1);
        defaultBytesPerPixel = 4;
        Bitmap.Config[] configvalues = Bitmap.Config.values();
        // Sized from the runtime's own Config constants so any ordinal returned by getConfig() has
        // a slot.
        bytesPerPixelByConfig = new int[configvalues.length];

        for(int i = 0; i < bytesPerPixelByConfig.length; ++i) {
            if(configvalues[i] == Bitmap.Config.ARGB_8888) {
                bytesPerPixelByConfig[i] = 4;
            } else {
                bytesPerPixelByConfig[i] = 2;
            }
        }

    }

    /**
     * Returns the clamped ceiling, not the lower purge target trimCaches aims for.
     */
    public static long getCacheLimit() {
        return cacheLimit;
    }

    /**
     * Evicts from idOptionsCache first, then idBitmapCache, walking each from least recently used
     * and removing only real bitmaps until totalSize is at or below cachelimit; returns the
     * reduced total so the caller can chain further purges.
     */
    private static long purgeIdCaches(long totalSize, long cachelimit) {
        Collection bitmaps;
        Iterator iterator;
        Bitmap bitmap;
        // A zero count means the map holds only placeholders or nothing, so the lock and walk are
        // skipped.
        if(idOptionsCacheSize > 0L) {
            synchronized(idOptionsCache) {
                bitmaps = idOptionsCache.values();
                iterator = bitmaps.iterator();

                while(totalSize > cachelimit && iterator.hasNext()) {
                    bitmap = (Bitmap)iterator.next();
                    // Placeholders stay because they count zero bytes and keep a known-missing
                    // entry from being decoded again.
                    if(bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                        // Removing through the iterator is what allows deletion while walking the
                        // map's values.
                        iterator.remove();
                        long size = bitmapByteSize(bitmap);
                        idOptionsCacheSize -= size;
                        totalSize -= size;
                    }
                }
            }
        }

        // The second cache is touched only if the first could not bring the total down.
        if(totalSize > cachelimit && idBitmapCacheSize > 0L) {
            synchronized(idBitmapCache) {
                bitmaps = idBitmapCache.values();
                iterator = bitmaps.iterator();

                while(totalSize > cachelimit && iterator.hasNext()) {
                    bitmap = (Bitmap)iterator.next();
                    if(bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                        iterator.remove();
                        long size = bitmapByteSize(bitmap);
                        idBitmapCacheSize -= size;
                        totalSize -= size;
                    }
                }
            }
        }

        return totalSize;
    }

    /**
     * Returns the idBitmapCache entry for id, or decodes it at width by height with the caller's
     * options and caches the result. A hit on a missing-art marker returns the placeholder bitmap
     * itself, so callers must compare against ArtworkHelper2.PLACEHOLDER_BITMAP; after a failed
     * decode the helper's own result, possibly null, is returned while the cache keeps the
     * placeholder. The options only matter on a miss.
     */
    public static Bitmap loadBitmapById(Context context, Long id, int width, int height, BitmapFactory.Options options) {
        Bitmap bitmap;
        synchronized(idBitmapCache) {
            bitmap = idBitmapCache.get(id);
        }

        if(bitmap == null) {
            // Decoding runs outside the lock so other threads can read the cache meanwhile; two
            // threads missing the same id may both decode, and the later put wins.
            bitmap = AlbumArtHelper.getAlbumArtWithOptions(context, id, width, height, options);
            synchronized(idBitmapCache) {
                if(bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                    // put returns any entry another thread stored meanwhile, and subtracting its
                    // size keeps the count exact. Example: replacing a 100×100 RGB_565 bitmap
                    // (20000 bytes) with a 200×200 one (80000) raises the count by 60000.
                    Bitmap oldBitmap = idBitmapCache.put(id, bitmap);
                    idBitmapCacheSize = idBitmapCacheSize - bitmapByteSize(oldBitmap) + bitmapByteSize(bitmap);
                } else {
                    // A null or placeholder result is stored as the placeholder so later calls hit
                    // the cache instead of decoding; the count only loses the old entry's bytes
                    // because the placeholder counts zero.
                    Bitmap oldBitmap = idBitmapCache.put(id, ArtworkHelper2.PLACEHOLDER_BITMAP);
                    idBitmapCacheSize -= bitmapByteSize(oldBitmap);
                }
            }

            // Called after the lock is released; the purges it may start take each cache's lock in
            // turn.
            trimCaches();
        }

        return bitmap;
    }

    /**
     * Same cache-or-decode flow as loadBitmapById, keyed by sourceId in squareArtCache and
     * decoding the SQUARE size from path through ArtworkHelper.getArtistBitmap.
     */
    public static Bitmap loadSquareBitmap(Long sourceId, String path, int targetWidth, int targetHeight, BitmapFactory.Options options) {
        Bitmap bitmap;
        synchronized(squareArtCache) {
            bitmap = squareArtCache.get(sourceId);
        }

        if(bitmap == null) {
            bitmap = ArtworkHelper.getArtistBitmap(sourceId, path, ImageSize.SQUARE, targetWidth, targetHeight, options);
            synchronized(squareArtCache) {
                if(bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                    Bitmap oldBitmap = squareArtCache.put(sourceId, bitmap);
                    squareArtCacheSize = squareArtCacheSize - bitmapByteSize(oldBitmap) + bitmapByteSize(bitmap);
                } else {
                    Bitmap oldBitmap = squareArtCache.put(sourceId, ArtworkHelper2.PLACEHOLDER_BITMAP);
                    squareArtCacheSize -= bitmapByteSize(oldBitmap);
                }
            }

            trimCaches();
        }

        return bitmap;
    }

    private static DrawableResult toDrawable(Context context, Bitmap bitmap) {
        // Maps null to EMPTY_DRAWABLE_HOLDER, the placeholder to MISSING_DRAWABLE_HOLDER, and a
        // real bitmap to a new BitmapDrawable built with the context's resources, so the shared
        // holders never wrap a bitmap.
        return bitmap == null?EMPTY_DRAWABLE_HOLDER:(bitmap == ArtworkHelper2.PLACEHOLDER_BITMAP?MISSING_DRAWABLE_HOLDER:new DrawableResult(new BitmapDrawable(context.getResources(), bitmap), false));
    }

    public static DrawableResult getIdDrawable(Context context, Long id, int displayWidth, int displayHeight) {
        // Goes through idBitmapCache with defaultOptions.
        return loadIdDrawable(context, id, displayWidth, displayHeight);
    }

    public static DrawableResult getIdDrawableCached(Context context, Long id, int displayWidth, int displayHeight, boolean refresh) {
        // Goes through idOptionsCache with defaultOptions; refresh true forces a fresh decode that
        // replaces the cached entry.
        return decodeIdDrawable(context, id, displayWidth, displayHeight, refresh, defaultOptions);
    }

    /**
     * With refresh false a cached bitmap or placeholder is returned at once; with refresh true, or
     * on a miss, the art is decoded and the new bitmap or the placeholder overwrites the entry.
     * Results are wrapped by toAlbumDrawable, so the context is used only by the decode helper.
     */
    private static DrawableResult decodeIdDrawable(Context context, Long id, int displayWidth, int displayHeight, boolean refresh, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if(!refresh) {
            synchronized(idOptionsCache) {
                bitmap = idOptionsCache.get(id);
            }
        }

        if(bitmap != null) {
            return toAlbumDrawable(bitmap);
        } else {
            bitmap = AlbumArtHelper.getAlbumArtWithOptions(context, id, displayWidth, displayHeight, options);
            synchronized(idOptionsCache) {
                if(bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                    Bitmap oldBitmap = idOptionsCache.put(id, bitmap);
                    idOptionsCacheSize = idOptionsCacheSize - bitmapByteSize(oldBitmap) + bitmapByteSize(bitmap);
                } else {
                    Bitmap oldBitmap = idOptionsCache.put(id, ArtworkHelper2.PLACEHOLDER_BITMAP);
                    idOptionsCacheSize -= bitmapByteSize(oldBitmap);
                }
            }

            trimCaches();
            return toAlbumDrawable(bitmap);
        }
    }

    public static DrawableResult getLargeDrawable(Context context, Long sourceId, String path, int targetWidth, int targetHeight) {
        // Delegates to loadLargeDrawable, which decodes with secondaryOptions.
        return loadLargeDrawable(context, sourceId, path, targetWidth, targetHeight);
    }

    /**
     * Caches under albumId in folderArtCache but decodes from path with
     * GenreArtwork.getGenreBitmap; path is used only on a miss, so a later call with the same
     * albumId and another path gets the first result.
     */
    private static DrawableResult loadFolderDrawable(Context context, Long albumId, String path, int width, int height, BitmapFactory.Options options) {
        Bitmap bitmap;
        synchronized(folderArtCache) {
            bitmap = folderArtCache.get(albumId);
        }

        if(bitmap != null) {
            return toDrawable(context, bitmap);
        } else {
            bitmap = GenreArtwork.getGenreBitmap(path, width, height, options);
            synchronized(folderArtCache) {
                if(bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                    Bitmap oldBitmap = folderArtCache.put(albumId, bitmap);
                    folderArtCacheSize = folderArtCacheSize - bitmapByteSize(oldBitmap) + bitmapByteSize(bitmap);
                } else {
                    Bitmap oldBitmap = folderArtCache.put(albumId, ArtworkHelper2.PLACEHOLDER_BITMAP);
                    folderArtCacheSize -= bitmapByteSize(oldBitmap);
                }
            }

            trimCaches();
            return toDrawable(context, bitmap);
        }
    }

    public static DrawableResult getDrawableFromFile(Context context, String filePath, Long albumId, int displayWidth, int displayHeight) {
        // Tries the file's own art first and wraps a non-null result without caching it; only a
        // null result falls back to the idOptionsCache lookup for albumId, so a placeholder from
        // findAlbumArt is reported as missing without the fallback.
        Bitmap bitmap = AlbumArtHelper.findAlbumArt(context, filePath, albumId, displayWidth, displayHeight, true, defaultOptions);
        return bitmap != null?toAlbumDrawable(bitmap):getIdDrawableCached(context, albumId, displayWidth, displayHeight, false);
    }

    private static DrawableResult toAlbumDrawable(Bitmap bitmap) {
        // Same three-way mapping as toDrawable, but real bitmaps are wrapped in
        // BitmapWrapDrawable, which needs no Resources.
        return bitmap == null?EMPTY_DRAWABLE_HOLDER:(bitmap == ArtworkHelper2.PLACEHOLDER_BITMAP?MISSING_DRAWABLE_HOLDER:new DrawableResult(new BitmapWrapDrawable(bitmap), false));
    }

    public static DrawableResult getSquareDrawable(Long sourceId, String path, int targetWidth, int targetHeight) {
        // Decodes on a miss with secondaryOptions.
        return loadSquareDrawable(sourceId, path, targetWidth, targetHeight, secondaryOptions);
    }

    /**
     * Removes id from the three caches filled by AlbumArtHelper under the same key, one lock at a
     * time; an absent key yields null, whose size is 0, so that count is unchanged.
     */
    public static void evictIdCaches(Long id) {
        Bitmap bitmap;
        synchronized(idBitmapCache) {
            bitmap = idBitmapCache.remove(id);
            idBitmapCacheSize -= bitmapByteSize(bitmap);
        }

        synchronized(idOptionsCache) {
            bitmap = idOptionsCache.remove(id);
            idOptionsCacheSize -= bitmapByteSize(bitmap);
        }

        synchronized(artistBitmapCache) {
            bitmap = artistBitmapCache.remove(id);
            artistBitmapCacheSize -= bitmapByteSize(bitmap);
        }

    }

    public static boolean removeCachedImage(Context context, Long id) {
        // Same as removeCachedImageByPath with a null path.
        return removeCachedImageByPath(context, id, (String)null);
    }

    /**
     * Evicts the in-memory entries first, then returns AlbumArtHelper.hasCachedAlbumArt for path
     * and id; the boolean comes from that helper, not from the eviction.
     */
    public static boolean removeCachedImageByPath(Context context, Long id, String path) {
        evictIdCaches(id);
        return AlbumArtHelper.hasCachedAlbumArt(context, path, id);
    }

    /**
     * Drops albumId from the large and square caches, then returns ArtworkHelper.deleteArtistArt's
     * result for that id and path.
     */
    public static boolean removeAlbumImage(Long albumId, String path) {
        evictLargeAndSquare(albumId);
        return ArtworkHelper.deleteArtistArt(albumId, path);
    }

    /**
     * Single-cache form of the purge loop for artistBitmapCache: oldest real bitmaps go first,
     * placeholders stay, and the reduced total is returned.
     */
    private static long purgeArtistCache(long totalSize, long cachelimit) {
        if(artistBitmapCacheSize > 0L) {
            synchronized(artistBitmapCache) {
                Collection bitmaps = artistBitmapCache.values();
                Iterator iterator = bitmaps.iterator();

                while(totalSize > cachelimit && iterator.hasNext()) {
                    Bitmap bitmap = (Bitmap)iterator.next();
                    if(bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                        iterator.remove();
                        long size = bitmapByteSize(bitmap);
                        artistBitmapCacheSize -= size;
                        totalSize -= size;
                    }
                }
            }
        }

        return totalSize;
    }

    /**
     * Bitmap-returning counterpart of decodeIdDrawable without the refresh switch; both share
     * idOptionsCache, so an entry stored by either serves the other.
     */
    public static Bitmap loadIdOptionsBitmap(Context context, Long id, int width, int height, BitmapFactory.Options options) {
        Bitmap bitmap;
        synchronized(idOptionsCache) {
            bitmap = idOptionsCache.get(id);
        }

        if(bitmap == null) {
            bitmap = AlbumArtHelper.getAlbumArtWithOptions(context, id, width, height, options);
            synchronized(idOptionsCache) {
                if(bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                    Bitmap oldBitmap = idOptionsCache.put(id, bitmap);
                    idOptionsCacheSize = idOptionsCacheSize - bitmapByteSize(oldBitmap) + bitmapByteSize(bitmap);
                } else {
                    Bitmap oldBitmap = idOptionsCache.put(id, ArtworkHelper2.PLACEHOLDER_BITMAP);
                    idOptionsCacheSize -= bitmapByteSize(oldBitmap);
                }
            }

            trimCaches();
        }

        return bitmap;
    }

    /**
     * Shares largeArtCache with loadLargeDrawable, so a bitmap decoded earlier with
     * secondaryOptions may be returned regardless of the options passed here.
     */
    public static Bitmap loadLargeBitmap(Long sourceId, String path, int targetWidth, int targetHeight, BitmapFactory.Options options) {
        Bitmap bitmap;
        synchronized(largeArtCache) {
            bitmap = largeArtCache.get(sourceId);
        }

        if(bitmap == null) {
            bitmap = ArtworkHelper.getArtistBitmap(sourceId, path, ImageSize.LARGE, targetWidth, targetHeight, options);
            synchronized(largeArtCache) {
                if(bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                    Bitmap oldBitmap = largeArtCache.put(sourceId, bitmap);
                    largeArtCacheSize = largeArtCacheSize - bitmapByteSize(oldBitmap) + bitmapByteSize(bitmap);
                } else {
                    Bitmap oldBitmap = largeArtCache.put(sourceId, ArtworkHelper2.PLACEHOLDER_BITMAP);
                    largeArtCacheSize -= bitmapByteSize(oldBitmap);
                }
            }

            trimCaches();
        }

        return bitmap;
    }

    public static BitmapResult getArtistHolder(Context context, Long id, int width, int height) {
        // getArtistHolderWithOptions with defaultOptions.
        return getArtistHolderWithOptions(context, id, width, height, defaultOptions);
    }

    /**
     * With eager true only the cache is read, giving the cached bitmap, MISSING_BITMAP_HOLDER, or
     * EMPTY_BITMAP_HOLDER on a miss; with eager false a miss decodes a scaled thumbnail and stores
     * it. getFolderHolder passes false and getFileHolder true, and both share fileArtCache under
     * the same key.
     */
    private static BitmapResult loadHolderFromCache(Context context, Long id, int width, int height, boolean eager, BitmapFactory.Options options) {
        Bitmap bitmap;
        synchronized(fileArtCache) {
            bitmap = fileArtCache.get(id);
        }

        if(bitmap == null && !eager) {
            bitmap = ArtworkHelper2.loadScaledThumbnail(context, id, width, height, options);
            synchronized(fileArtCache) {
                // Only null is turned into the placeholder here; a placeholder returned by the
                // helper is stored as-is, which has the same effect and counts zero bytes.
                if(bitmap != null) {
                    Bitmap oldBitmap = fileArtCache.put(id, bitmap);
                    fileArtCacheSize = fileArtCacheSize - bitmapByteSize(oldBitmap) + bitmapByteSize(bitmap);
                } else {
                    Bitmap oldBitmap = fileArtCache.put(id, ArtworkHelper2.PLACEHOLDER_BITMAP);
                    fileArtCacheSize -= bitmapByteSize(oldBitmap);
                }
            }

            trimCaches();
            return toHolder(bitmap);
        } else {
            return toHolder(bitmap);
        }
    }

    private static BitmapResult toHolder(Bitmap bitmap) {
        // Null becomes EMPTY_BITMAP_HOLDER and the placeholder MISSING_BITMAP_HOLDER; only real
        // bitmaps get a new BitmapResult.
        return bitmap == null?EMPTY_BITMAP_HOLDER:(bitmap == ArtworkHelper2.PLACEHOLDER_BITMAP?MISSING_BITMAP_HOLDER:new BitmapResult(bitmap, false));
    }

    public static DrawableResult getFolderDrawable(Context context, Long albumId, String path, int displayWidth, int displayHeight) {
        // Decodes on a miss with tertiaryOptions into folderArtCache.
        return loadFolderDrawable(context, albumId, path, displayWidth, displayHeight, tertiaryOptions);
    }

    public static DrawableResult getGenreDrawable(Long sourceId, String path, int targetWidth, int targetHeight) {
        // Decodes on a miss with tertiaryOptions into genreArtCache.
        return loadGenreDrawable(sourceId, path, targetWidth, targetHeight, tertiaryOptions);
    }

    /**
     * Empties all eight caches, placeholders included, and zeroes each count under that cache's
     * lock, so missing art is looked up again on the next request. Caches are cleared one after
     * another, so a concurrent load may refill one already cleared.
     */
    public static void clearAllCaches() {
        synchronized(idBitmapCache) {
            idBitmapCache.clear();
            idBitmapCacheSize = 0L;
        }

        synchronized(idOptionsCache) {
            idOptionsCache.clear();
            idOptionsCacheSize = 0L;
        }

        synchronized(artistBitmapCache) {
            artistBitmapCache.clear();
            artistBitmapCacheSize = 0L;
        }

        synchronized(largeArtCache) {
            largeArtCache.clear();
            largeArtCacheSize = 0L;
        }

        synchronized(squareArtCache) {
            squareArtCache.clear();
            squareArtCacheSize = 0L;
        }

        synchronized(folderArtCache) {
            folderArtCache.clear();
            folderArtCacheSize = 0L;
        }

        synchronized(genreArtCache) {
            genreArtCache.clear();
            genreArtCacheSize = 0L;
        }

        synchronized(fileArtCache) {
            fileArtCache.clear();
            fileArtCacheSize = 0L;
        }

    }

    /**
     * Removes id from largeArtCache and squareArtCache; the subtracted size is 0 when the key was
     * absent or held a placeholder.
     */
    public static void evictLargeAndSquare(Long id) {
        synchronized(largeArtCache) {
            Bitmap bitmap = largeArtCache.remove(id);
            largeArtCacheSize -= bitmapByteSize(bitmap);
        }

        synchronized(squareArtCache) {
            Bitmap bitmap = squareArtCache.remove(id);
            squareArtCacheSize -= bitmapByteSize(bitmap);
        }

    }

    /**
     * Drops id from the genre and folder caches, then returns GenreArtwork.resetGenreArt's result
     * for filePath.
     */
    public static boolean removeTrackImage(Long id, String filePath) {
        evictGenreAndFolder(id);
        return GenreArtwork.resetGenreArt(filePath);
    }

    /**
     * Evicts squareArtCache before largeArtCache, oldest real bitmaps first, stopping as soon as
     * totalSize is at or below cachelimit.
     */
    private static long purgeSquareCaches(long totalSize, long cachelimit) {
        Collection bitmaps;
        Iterator iterator;
        Bitmap bitmap;
        if(squareArtCacheSize > 0L) {
            synchronized(squareArtCache) {
                bitmaps = squareArtCache.values();
                iterator = bitmaps.iterator();

                while(totalSize > cachelimit && iterator.hasNext()) {
                    bitmap = (Bitmap)iterator.next();
                    if(bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                        iterator.remove();
                        long size = bitmapByteSize(bitmap);
                        squareArtCacheSize -= size;
                        totalSize -= size;
                    }
                }
            }
        }

        if(totalSize > cachelimit && largeArtCacheSize > 0L) {
            synchronized(largeArtCache) {
                bitmaps = largeArtCache.values();
                iterator = bitmaps.iterator();

                while(totalSize > cachelimit && iterator.hasNext()) {
                    bitmap = (Bitmap)iterator.next();
                    if(bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                        iterator.remove();
                        long size = bitmapByteSize(bitmap);
                        largeArtCacheSize -= size;
                        totalSize -= size;
                    }
                }
            }
        }

        return totalSize;
    }

    /**
     * Cache-or-decode for genreArtCache keyed by sourceId, decoding from path with
     * GenreArtwork.getGenreBitmap; the caller's options only matter on a miss.
     */
    public static Bitmap loadGenreBitmap(Long sourceId, String path, int targetWidth, int targetHeight, BitmapFactory.Options options) {
        Bitmap bitmap;
        synchronized(genreArtCache) {
            bitmap = genreArtCache.get(sourceId);
        }

        if(bitmap == null) {
            bitmap = GenreArtwork.getGenreBitmap(path, targetWidth, targetHeight, options);
            synchronized(genreArtCache) {
                if(bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                    Bitmap oldBitmap = genreArtCache.put(sourceId, bitmap);
                    genreArtCacheSize = genreArtCacheSize - bitmapByteSize(oldBitmap) + bitmapByteSize(bitmap);
                } else {
                    Bitmap oldBitmap = genreArtCache.put(sourceId, ArtworkHelper2.PLACEHOLDER_BITMAP);
                    genreArtCacheSize -= bitmapByteSize(oldBitmap);
                }
            }

            trimCaches();
        }

        return bitmap;
    }

    /**
     * Wraps the artistBitmapCache entry in a BitmapWrapDrawable, decoding with defaultOptions on a
     * miss; it returns null both for a null load and for the placeholder, so callers cannot tell
     * the two apart.
     */
    public static BitmapWrapDrawable getArtistWrapDrawable(Context context, Long id, int width, int height) {
        Bitmap bitmap;
        synchronized(artistBitmapCache) {
            bitmap = artistBitmapCache.get(id);
        }

        if(bitmap != null) {
            return toWrapDrawable(bitmap);
        } else {
            bitmap = AlbumArtHelper.getAlbumArtWithOptions(context, id, width, height, defaultOptions);
            synchronized(artistBitmapCache) {
                if(bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                    Bitmap oldBitmap = artistBitmapCache.put(id, bitmap);
                    artistBitmapCacheSize = artistBitmapCacheSize - bitmapByteSize(oldBitmap) + bitmapByteSize(bitmap);
                } else {
                    Bitmap oldBitmap = artistBitmapCache.put(id, ArtworkHelper2.PLACEHOLDER_BITMAP);
                    artistBitmapCacheSize -= bitmapByteSize(oldBitmap);
                }
            }

            trimCaches();
            return toWrapDrawable(bitmap);
        }
    }

    private static BitmapWrapDrawable toWrapDrawable(Bitmap bitmap) {
        // Null and the placeholder both map to null.
        return bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP?new BitmapWrapDrawable(bitmap):null;
    }

    /**
     * Shares artistBitmapCache with getArtistWrapDrawable but returns a BitmapResult that keeps
     * null and missing apart; options only matter on a miss.
     */
    public static BitmapResult getArtistHolderWithOptions(Context context, Long id, int width, int height, BitmapFactory.Options options) {
        Bitmap bitmap;
        synchronized(artistBitmapCache) {
            bitmap = artistBitmapCache.get(id);
        }

        if(bitmap != null) {
            return toHolder(bitmap);
        } else {
            bitmap = AlbumArtHelper.getAlbumArtWithOptions(context, id, width, height, options);
            synchronized(artistBitmapCache) {
                if(bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                    Bitmap oldBitmap = artistBitmapCache.put(id, bitmap);
                    artistBitmapCacheSize = artistBitmapCacheSize - bitmapByteSize(oldBitmap) + bitmapByteSize(bitmap);
                } else {
                    Bitmap oldBitmap = artistBitmapCache.put(id, ArtworkHelper2.PLACEHOLDER_BITMAP);
                    artistBitmapCacheSize -= bitmapByteSize(oldBitmap);
                }
            }

            trimCaches();
            return toHolder(bitmap);
        }
    }

    /**
     * Cache-or-decode for largeArtCache at the LARGE size with secondaryOptions, returning a
     * Resources-backed BitmapDrawable through toDrawable.
     */
    private static DrawableResult loadLargeDrawable(Context context, Long sourceId, String path, int targetWidth, int targetHeight) {
        Bitmap bitmap;
        synchronized(largeArtCache) {
            bitmap = largeArtCache.get(sourceId);
        }

        if(bitmap != null) {
            return toDrawable(context, bitmap);
        } else {
            bitmap = ArtworkHelper.getArtistBitmap(sourceId, path, ImageSize.LARGE, targetWidth, targetHeight, secondaryOptions);
            synchronized(largeArtCache) {
                if(bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                    Bitmap oldBitmap = largeArtCache.put(sourceId, bitmap);
                    largeArtCacheSize = largeArtCacheSize - bitmapByteSize(oldBitmap) + bitmapByteSize(bitmap);
                } else {
                    Bitmap oldBitmap = largeArtCache.put(sourceId, ArtworkHelper2.PLACEHOLDER_BITMAP);
                    largeArtCacheSize -= bitmapByteSize(oldBitmap);
                }
            }

            trimCaches();
            return toDrawable(context, bitmap);
        }
    }

    /**
     * Clears both maps and zeroes both counts, each under its own lock.
     */
    public static void clearLargeAndSquare() {
        synchronized(largeArtCache) {
            largeArtCache.clear();
            largeArtCacheSize = 0L;
        }

        synchronized(squareArtCache) {
            squareArtCache.clear();
            squareArtCacheSize = 0L;
        }

    }

    /**
     * Removes id from genreArtCache and folderArtCache; an absent key or placeholder subtracts 0.
     */
    public static void evictGenreAndFolder(Long id) {
        synchronized(genreArtCache) {
            Bitmap bitmap = genreArtCache.remove(id);
            genreArtCacheSize -= bitmapByteSize(bitmap);
        }

        synchronized(folderArtCache) {
            Bitmap bitmap = folderArtCache.remove(id);
            folderArtCacheSize -= bitmapByteSize(bitmap);
        }

    }

    /**
     * Evicts genreArtCache before folderArtCache, oldest real bitmaps first, returning the reduced
     * total.
     */
    private static long purgeGenreCaches(long totalSize, long cachelimit) {
        Collection bitmaps;
        Iterator iterator;
        Bitmap bitmap;
        if(genreArtCacheSize > 0L) {
            synchronized(genreArtCache) {
                bitmaps = genreArtCache.values();
                iterator = bitmaps.iterator();

                while(totalSize > cachelimit && iterator.hasNext()) {
                    bitmap = (Bitmap)iterator.next();
                    if(bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                        iterator.remove();
                        long size = bitmapByteSize(bitmap);
                        genreArtCacheSize -= size;
                        totalSize -= size;
                    }
                }
            }
        }

        if(totalSize > cachelimit && folderArtCacheSize > 0L) {
            synchronized(folderArtCache) {
                bitmaps = folderArtCache.values();
                iterator = bitmaps.iterator();

                while(totalSize > cachelimit && iterator.hasNext()) {
                    bitmap = (Bitmap)iterator.next();
                    if(bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                        iterator.remove();
                        long size = bitmapByteSize(bitmap);
                        folderArtCacheSize -= size;
                        totalSize -= size;
                    }
                }
            }
        }

        return totalSize;
    }

    // Placeholder entries mark missing artwork and count as zero bytes
    private static long bitmapByteSize(Bitmap bitmap) {
        // Counts width × height × bytes per pixel from the config table, not the bitmap's real
        // allocation. Example: a 300×300 RGB_565 bitmap counts 180000 bytes, ARGB_8888 counts
        // 360000, and a null config uses defaultBytesPerPixel, also 360000. Null counts 0 as well,
        // so callers can subtract what put or remove returned without checking it.
        if(bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
            Bitmap.Config config = bitmap.getConfig();
            return (long)(config != null?bytesPerPixelByConfig[config.ordinal()] * bitmap.getWidth() * bitmap.getHeight():defaultBytesPerPixel * bitmap.getWidth() * bitmap.getHeight());
        } else {
            return 0L;
        }
    }

    /**
     * Bitmap counterpart of loadFolderDrawable, sharing folderArtCache under albumId and decoding
     * with the caller's options only on a miss.
     */
    public static Bitmap loadFolderBitmap(Long albumId, String path, int targetWidth, int targetHeight, BitmapFactory.Options options) {
        Bitmap bitmap;
        synchronized(folderArtCache) {
            bitmap = folderArtCache.get(albumId);
        }

        if(bitmap == null) {
            bitmap = GenreArtwork.getGenreBitmap(path, targetWidth, targetHeight, options);
            synchronized(folderArtCache) {
                if(bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                    Bitmap oldBitmap = folderArtCache.put(albumId, bitmap);
                    folderArtCacheSize = folderArtCacheSize - bitmapByteSize(oldBitmap) + bitmapByteSize(bitmap);
                } else {
                    Bitmap oldBitmap = folderArtCache.put(albumId, ArtworkHelper2.PLACEHOLDER_BITMAP);
                    folderArtCacheSize -= bitmapByteSize(oldBitmap);
                }
            }

            trimCaches();
        }

        return bitmap;
    }

    public static BitmapResult getFolderHolder(Context context, Long albumId, int targetWidth, int targetHeight) {
        // Decodes on a miss (eager false) with thumbnailOptions into fileArtCache keyed by
        // albumId.
        return loadHolderFromCache(context, albumId, targetWidth, targetHeight, false, thumbnailOptions);
    }

    /**
     * Clears both maps and zeroes both counts, each under its own lock.
     */
    public static void clearGenreAndFolder() {
        synchronized(folderArtCache) {
            folderArtCache.clear();
            folderArtCacheSize = 0L;
        }

        synchronized(genreArtCache) {
            genreArtCache.clear();
            genreArtCacheSize = 0L;
        }

    }

    /**
     * Removes id from fileArtCache; an absent key or placeholder subtracts 0.
     */
    public static void evictFileHolder(Long id) {
        synchronized(fileArtCache) {
            Bitmap bitmap = fileArtCache.remove(id);
            fileArtCacheSize -= bitmapByteSize(bitmap);
        }
    }

    /**
     * Single-cache form of the purge loop for fileArtCache, returning the reduced total.
     */
    private static long purgeFileCache(long totalSize, long cachelimit) {
        if(fileArtCacheSize > 0L) {
            synchronized(fileArtCache) {
                Collection bitmaps = fileArtCache.values();
                Iterator iterator = bitmaps.iterator();

                while(totalSize > cachelimit && iterator.hasNext()) {
                    Bitmap bitmap = (Bitmap)iterator.next();
                    if(bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                        iterator.remove();
                        long size = bitmapByteSize(bitmap);
                        fileArtCacheSize -= size;
                        totalSize -= size;
                    }
                }
            }
        }

        return totalSize;
    }

    public static BitmapResult getFileHolder(Context context, Long id, int targetWidth, int targetHeight) {
        // Reads fileArtCache only; a miss returns EMPTY_BITMAP_HOLDER without decoding, and in
        // this class the only writer of that cache is the getFolderHolder path for the same key.
        return loadHolderFromCache(context, id, targetWidth, targetHeight, true, thumbnailOptions);
    }

    /**
     * Cache-or-decode for squareArtCache at the SQUARE size, returning a BitmapWrapDrawable
     * through toAlbumDrawable.
     */
    private static DrawableResult loadSquareDrawable(Long sourceId, String path, int targetWidth, int targetHeight, BitmapFactory.Options options) {
        Bitmap bitmap;
        synchronized(squareArtCache) {
            bitmap = squareArtCache.get(sourceId);
        }

        if(bitmap != null) {
            return toAlbumDrawable(bitmap);
        } else {
            bitmap = ArtworkHelper.getArtistBitmap(sourceId, path, ImageSize.SQUARE, targetWidth, targetHeight, options);
            synchronized(squareArtCache) {
                if(bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                    Bitmap oldBitmap = squareArtCache.put(sourceId, bitmap);
                    squareArtCacheSize = squareArtCacheSize - bitmapByteSize(oldBitmap) + bitmapByteSize(bitmap);
                } else {
                    Bitmap oldBitmap = squareArtCache.put(sourceId, ArtworkHelper2.PLACEHOLDER_BITMAP);
                    squareArtCacheSize -= bitmapByteSize(oldBitmap);
                }
            }

            trimCaches();
            return toAlbumDrawable(bitmap);
        }
    }

    /**
     * Clears the same three caches evictIdCaches targets, zeroing each count.
     */
    public static void clearIdCaches() {
        synchronized(idBitmapCache) {
            idBitmapCache.clear();
            idBitmapCacheSize = 0L;
        }

        synchronized(idOptionsCache) {
            idOptionsCache.clear();
            idOptionsCacheSize = 0L;
        }

        synchronized(artistBitmapCache) {
            artistBitmapCache.clear();
            artistBitmapCacheSize = 0L;
        }

    }

    /**
     * Cache-or-decode for idBitmapCache with defaultOptions, returning a Resources-backed
     * drawable; shares entries with loadBitmapById.
     */
    private static DrawableResult loadIdDrawable(Context context, Long id, int displayWidth, int displayHeight) {
        Bitmap bitmap;
        synchronized(idBitmapCache) {
            bitmap = idBitmapCache.get(id);
        }

        if(bitmap != null) {
            return toDrawable(context, bitmap);
        } else {
            bitmap = AlbumArtHelper.getAlbumArtWithOptions(context, id, displayWidth, displayHeight, defaultOptions);
            synchronized(idBitmapCache) {
                if(bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                    Bitmap oldBitmap = idBitmapCache.put(id, bitmap);
                    idBitmapCacheSize = idBitmapCacheSize - bitmapByteSize(oldBitmap) + bitmapByteSize(bitmap);
                } else {
                    Bitmap oldBitmap = idBitmapCache.put(id, ArtworkHelper2.PLACEHOLDER_BITMAP);
                    idBitmapCacheSize -= bitmapByteSize(oldBitmap);
                }
            }

            trimCaches();
            return toDrawable(context, bitmap);
        }
    }

    /**
     * Cache-or-decode for genreArtCache, returning a BitmapWrapDrawable; shares entries with
     * loadGenreBitmap.
     */
    private static DrawableResult loadGenreDrawable(Long sourceId, String path, int width, int height, BitmapFactory.Options options) {
        Bitmap bitmap;
        synchronized(genreArtCache) {
            bitmap = genreArtCache.get(sourceId);
        }

        if(bitmap != null) {
            return toAlbumDrawable(bitmap);
        } else {
            bitmap = GenreArtwork.getGenreBitmap(path, width, height, options);
            synchronized(genreArtCache) {
                if(bitmap != null && bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) {
                    Bitmap oldBitmap = genreArtCache.put(sourceId, bitmap);
                    genreArtCacheSize = genreArtCacheSize - bitmapByteSize(oldBitmap) + bitmapByteSize(bitmap);
                } else {
                    Bitmap oldBitmap = genreArtCache.put(sourceId, ArtworkHelper2.PLACEHOLDER_BITMAP);
                    genreArtCacheSize -= bitmapByteSize(oldBitmap);
                }
            }

            trimCaches();
            return toAlbumDrawable(bitmap);
        }
    }

    // Purges caches down to 2 MB below the limit, sparing the caches the current tab needs most
    private static void trimCaches() {
        // Summed from the volatile counters without locks, so it reflects each cache's last
        // finished update.
        long initialSize = idBitmapCacheSize + idOptionsCacheSize + artistBitmapCacheSize + largeArtCacheSize + squareArtCacheSize + folderArtCacheSize + genreArtCacheSize + fileArtCacheSize;
        // Example: with a 12582912 limit the target is 10582912, so a total of 12700000 starts a
        // purge that must free at least 2117088 bytes; the gap keeps the next few inserts from
        // starting another purge at once.
        long cachelimit = cacheLimit - 2000000L;
        // Purging starts only above the full limit, not above the lower target.
        if(initialSize > cacheLimit) {
            // Returns false at once if another thread is purging, and this call then leaves the
            // work to it.
            boolean purges = purgeLock.tryAcquire();
            if(purges) {
                try {
                    // The current tab picks the eviction order; each later step runs only while
                    // the total is still above the target, fed with the total the previous step
                    // returned.
                    int currentList = MusicUtils.getCurrentTab();
                    long totalSize;
                    // Album tab: genre and folder, square and large, file, id, then artist last.
                    if(currentList == R.id.albumtab) {
                        totalSize = purgeGenreCaches(initialSize, cachelimit);
                        if(totalSize > cachelimit) {
                            totalSize = purgeSquareCaches(totalSize, cachelimit);
                            if(totalSize > cachelimit) {
                                totalSize = purgeFileCache(totalSize, cachelimit);
                                if(totalSize > cachelimit) {
                                    totalSize = purgeIdCaches(totalSize, cachelimit);
                                    if(totalSize > cachelimit) {
                                        totalSize = purgeArtistCache(totalSize, cachelimit);
                                    }
                                }
                            }
                        }
                    } else if(currentList == R.id.artisttab) {
                        // Artist tab: genre and folder, id caches, artist, file, then square and
                        // large last.
                        totalSize = purgeGenreCaches(initialSize, cachelimit);
                        if(totalSize > cachelimit) {
                            totalSize = purgeIdCaches(totalSize, cachelimit);
                            if(totalSize > cachelimit) {
                                totalSize = purgeArtistCache(totalSize, cachelimit);
                                if(totalSize > cachelimit) {
                                    totalSize = purgeFileCache(totalSize, cachelimit);
                                    if(totalSize > cachelimit) {
                                        totalSize = purgeSquareCaches(totalSize, cachelimit);
                                    }
                                }
                            }
                        }
                    } else if(currentList == R.id.genretab) {
                        // Genre tab: square and large, id, file, artist, then genre and folder
                        // last.
                        totalSize = purgeSquareCaches(initialSize, cachelimit);
                        if(totalSize > cachelimit) {
                            totalSize = purgeIdCaches(totalSize, cachelimit);
                            if(totalSize > cachelimit) {
                                totalSize = purgeFileCache(totalSize, cachelimit);
                                if(totalSize > cachelimit) {
                                    totalSize = purgeArtistCache(totalSize, cachelimit);
                                    if(totalSize > cachelimit) {
                                        totalSize = purgeGenreCaches(totalSize, cachelimit);
                                    }
                                }
                            }
                        }
                    } else if(currentList == R.id.foldertab) {
                        // Folder tab: genre and folder, square and large, id, file, then artist
                        // last.
                        totalSize = purgeGenreCaches(initialSize, cachelimit);
                        if(totalSize > cachelimit) {
                            totalSize = purgeSquareCaches(totalSize, cachelimit);
                            if(totalSize > cachelimit) {
                                totalSize = purgeIdCaches(totalSize, cachelimit);
                                if(totalSize > cachelimit) {
                                    totalSize = purgeFileCache(totalSize, cachelimit);
                                    if(totalSize > cachelimit) {
                                        totalSize = purgeArtistCache(totalSize, cachelimit);
                                    }
                                }
                            }
                        }
                    } else {
                        // Any other tab: genre and folder, square and large, id, artist, then file
                        // last.
                        totalSize = purgeGenreCaches(initialSize, cachelimit);
                        if(totalSize > cachelimit) {
                            totalSize = purgeSquareCaches(totalSize, cachelimit);
                            if(totalSize > cachelimit) {
                                totalSize = purgeIdCaches(totalSize, cachelimit);
                                if(totalSize > cachelimit) {
                                    totalSize = purgeArtistCache(totalSize, cachelimit);
                                    if(totalSize > cachelimit) {
                                        totalSize = purgeFileCache(totalSize, cachelimit);
                                    }
                                }
                            }
                        }
                    }

                    // Reached only when all five steps ran and the total is still above the
                    // target; the state is logged with the tab name and left as is.
                    if(totalSize > cachelimit) {
                        Log.e("ArtworkCache", "Error in purging cache: totalsize=" + totalSize + ",initialSize=" + initialSize + ", purge size=" + cachelimit + ", currenttab=" + PlayerProSettings.getTabName(currentList));
                    }
                } finally {
                    // Released in finally so an exception during a purge does not stop every later
                    // trim from acquiring the permit.
                    purgeLock.release();
                }

            }
        }
    }
}
