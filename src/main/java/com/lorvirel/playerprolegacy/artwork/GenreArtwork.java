/*
 * Keeps a per-genre image cache on external storage under PlayerPro/Genres, keyed by the genre
 * name stripped to lowercase ASCII letters and digits. The cache methods take an image from the
 * built-in URL table, an ArtworkImageMap, a file or a stream, and each one that has a source ends
 * in writeGenreArt. writeGenreArt stores a main copy capped at the thumbnail size, plus copies
 * sized for grid and list items. getGenreBitmap reads these back, trying an exact-size copy first,
 * then the main copy, and treats zero-length files as meaning the genre has no art. resetGenreArt
 * leaves such empty files behind, which stops the table URL from being used again for that genre.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImageMap;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class GenreArtwork {

    /**
     * Maps normalized genre keys to image URLs, and many keys are alias spellings that share one
     * URL. It is read at lookup time only with keys already passed through normalizeGenreName.
     */
    private static Map genreUrls;

    static {
        // Lookups normalize the tag first, so "Rock & Roll" becomes "rockroll" and "Easy
        // Listening" becomes "easylistening", which match entries below.
        genreUrls = new HashMap();
        genreUrls.put("alternative", "http://farm4.static.flickr.com/3099/2883339368_239362d30d.jpg");
        genreUrls.put("alternatif", "http://farm4.static.flickr.com/3099/2883339368_239362d30d.jpg");
        genreUrls.put("alternrock", "http://farm4.static.flickr.com/3099/2883339368_239362d30d.jpg");
        genreUrls.put("altrock", "http://farm4.static.flickr.com/3099/2883339368_239362d30d.jpg");
        
        genreUrls.put("latin", "http://farm4.staticflickr.com/3242/3065931261_7600cb3a3b.jpg");
        
        genreUrls.put("acoustic", "http://farm4.staticflickr.com/3022/2857399782_7f57d9d2d2.jpg");
        
        genreUrls.put("soul", "http://farm4.static.flickr.com/3226/3067602866_74befb01d5.jpg");
        
        genreUrls.put("beat", "http://farm4.staticflickr.com/3118/3209052876_974200231f.jpg");
        
        genreUrls.put("blues", "http://farm4.static.flickr.com/3059/3066875420_877ba9099f.jpg");
        
        genreUrls.put("live", "http://farm4.staticflickr.com/3203/3052374896_08919f68ae.jpg");
        
        genreUrls.put("celtic", "http://farm4.static.flickr.com/3223/3065888060_f486f49e33.jpg");
        
        genreUrls.put("newage", "http://farm4.static.flickr.com/3231/3065968165_a2ff3dfa63.jpg");
        
        genreUrls.put("thrash", "http://farm4.static.flickr.com/3350/3203199974_d1e849c46c.jpg");
        
        genreUrls.put("gothic", "http://farm4.static.flickr.com/3171/2856838815_d9f96303c6.jpg");
        
        genreUrls.put("lounge", "http://farm4.staticflickr.com/3289/3029892055_b92dde2ab7.jpg");
        
        genreUrls.put("fusion", "http://farm4.static.flickr.com/3069/3048906508_a10974d1f0.jpg");
        
        genreUrls.put("trance", "http://farm4.static.flickr.com/3183/3008207686_d077ac69d2.jpg");
        
        genreUrls.put("house", "http://farm4.staticflickr.com/3047/2882199791_cb5e3477b9.jpg");
        
        genreUrls.put("rap", "http://farm4.static.flickr.com/3122/2894993444_b66e345671.jpg");
        
        genreUrls.put("ska", "http://farm4.static.flickr.com/3243/2870996103_1ee7107400.jpg");
        
        genreUrls.put("opera", "http://farm4.staticflickr.com/3028/2884775458_d2008e1f52.jpg");
        
        genreUrls.put("disco", "http://farm4.staticflickr.com/3269/2857669608_f01ffeb82f.jpg");
        
        genreUrls.put("classical", "http://farm4.staticflickr.com/3275/3048086549_7bf03ed66d.jpg");
        genreUrls.put("classic", "http://farm4.staticflickr.com/3275/3048086549_7bf03ed66d.jpg");
        
        genreUrls.put("rnb", "http://farm4.staticflickr.com/3542/3300023184_30a918554f.jpg");
        genreUrls.put("r&b", "http://farm4.staticflickr.com/3542/3300023184_30a918554f.jpg");
        genreUrls.put("rb", "http://farm4.staticflickr.com/3542/3300023184_30a918554f.jpg");
        
        genreUrls.put("world", "http://farm4.staticflickr.com/3059/3065840967_cb3c15b1c0.jpg");
        
        genreUrls.put("metal", "http://farm4.static.flickr.com/3089/2851370792_377056a12e.jpg");
        
        genreUrls.put("jazz", "http://farm4.staticflickr.com/3082/4561569327_eb101d2280.jpg");
        
        genreUrls.put("band", "http://farm4.static.flickr.com/3553/3468463460_3d85991804.jpg");
        
        genreUrls.put("dance", "http://farm4.static.flickr.com/3150/3067170150_15cb98d38d.jpg");
        
        genreUrls.put("electronic", "http://farm3.staticflickr.com/2547/3695304553_8b1c565658.jpg");
        genreUrls.put("electronica", "http://farm3.staticflickr.com/2547/3695304553_8b1c565658.jpg");
        genreUrls.put("electro", "http://farm3.staticflickr.com/2547/3695304553_8b1c565658.jpg");
         
        genreUrls.put("jazzrock", "http://farm5.static.flickr.com/4001/4205190215_9c62efe2a6.jpg");
        
        genreUrls.put("chillout", "http://farm4.static.flickr.com/3441/3369645012_8b3864db61.jpg");
        
        genreUrls.put("funk", "http://farm4.staticflickr.com/3302/3316605635_4d198668ed.jpg");
         
        genreUrls.put("classicrock", "http://farm4.staticflickr.com/3454/3716541553_c4e9c18bc3.jpg");
         
        genreUrls.put("folkrock", "http://farm4.staticflickr.com/3402/3408817674_40590eba60.jpg");
         
        genreUrls.put("garagerock", "http://farm9.staticflickr.com/8070/8282189964_75560c3ce2.jpg");
         
        genreUrls.put("punkrock", "http://farm4.staticflickr.com/3111/2850690895_e028cbaa78.jpg");
         
        genreUrls.put("reggae", "http://farm4.staticflickr.com/3159/3048808838_912276e6e2.jpg");
         
        genreUrls.put("pop", "http://farm7.staticflickr.com/6017/5897868223_a0beb44f15.jpg");
         
        genreUrls.put("retro", "http://farm6.staticflickr.com/5200/5898434558_588f3e791c.jpg");
         
        genreUrls.put("african", "http://farm4.staticflickr.com/3277/3065538057_3335854229.jpg");
         
        genreUrls.put("rock", "http://farm4.staticflickr.com/3145/3066329355_1133b83cc9.jpg");
        
        genreUrls.put("folk", "http://farm4.staticflickr.com/3206/3067243302_8e3c8a317b.jpg");
         
        genreUrls.put("grunge", "http://farm9.staticflickr.com/8045/8147164697_f7e1007af8.jpg");
         
        genreUrls.put("djworks", "http://farm4.staticflickr.com/3523/3909481883_f42311e635.jpg");
        genreUrls.put("dj", "http://farm4.staticflickr.com/3523/3909481883_f42311e635.jpg");
        
        genreUrls.put("techno", "http://farm4.staticflickr.com/3210/2883979041_997f5fffe5.jpg");
         
        genreUrls.put("soundtrack", "http://farm4.staticflickr.com/3181/3047871409_9da927f4e8.jpg");
         
        genreUrls.put("triphop", "http://farm4.static.flickr.com/3240/2866189256_96384a9673.jpg");
         
        genreUrls.put("hardrock", "http://farm4.static.flickr.com/3055/2900090124_4176a9f448.jpg");
         
        genreUrls.put("ambient", "http://farm4.static.flickr.com/3310/4591300893_83c1ecb7e8.jpg");
         
        genreUrls.put("hiphop", "http://farm4.static.flickr.com/3152/2877609305_ef58dd72d2.jpg");
         
        genreUrls.put("underground", "http://farm4.static.flickr.com/3522/3467635877_e31c3ccfff.jpg");
         
        genreUrls.put("general", "http://farm4.static.flickr.com/3053/3071302185_7d8510f2bc.jpg");
         
        genreUrls.put("unclassifiable", "http://farm4.static.flickr.com/3066/3072709466_d1418dfda3.jpg");
        genreUrls.put("other", "http://farm4.static.flickr.com/3066/3072709466_d1418dfda3.jpg");
        
        genreUrls.put("vocal", "http://farm4.staticflickr.com/3207/3070091220_18ea93f645.jpg");
        
        genreUrls.put("instrumental", "http://farm4.staticflickr.com/3028/2873880340_8e4ee63c19.jpg");
        
        genreUrls.put("country", "http://farm4.staticflickr.com/3145/3048910754_73d425ca00.jpg");
        
        genreUrls.put("ballad", "http://farm4.staticflickr.com/3002/2891681020_7fea80712f.jpg");
        genreUrls.put("ballads", "http://farm4.staticflickr.com/3002/2891681020_7fea80712f.jpg");
        
        genreUrls.put("industrial", "http://farm5.staticflickr.com/4059/4429027135_db91f5d15c.jpg");
        
        genreUrls.put("easy", "http://farm4.staticflickr.com/3139/2859321007_c9aca62951.jpg");
        genreUrls.put("easylistening", "http://farm4.staticflickr.com/3139/2859321007_c9aca62951.jpg");
        
        genreUrls.put("podcast", "http://farm4.static.flickr.com/3173/2872826492_368c4019f8.jpg");
        genreUrls.put("podcasts", "http://farm4.static.flickr.com/3173/2872826492_368c4019f8.jpg");
        
        genreUrls.put("swing", "http://farm4.static.flickr.com/3228/2855402524_ab7f42ddd8.jpg");
        
        genreUrls.put("gospel", "http://farm5.static.flickr.com/4115/4868428953_516a0b3947.jpg");
        
        genreUrls.put("oldies", "http://farm4.static.flickr.com/3216/2952340736_120cc85477_m.jpg");
        
        genreUrls.put("hindi", "http://farm4.static.flickr.com/3225/3069370938_c3cf5a9ebf.jpg");
        genreUrls.put("bollywood", "http://farm4.static.flickr.com/3225/3069370938_c3cf5a9ebf.jpg");
        
        genreUrls.put("pianorock", "http://farm4.static.flickr.com/3599/3696114496_b6a3446c32.jpg");
        genreUrls.put("rockpiano", "http://farm4.static.flickr.com/3599/3696114496_b6a3446c32.jpg");
        
        genreUrls.put("raprock", "http://farm4.static.flickr.com/3445/3696114046_93bfaf6ec7.jpg");
        genreUrls.put("rockrap", "http://farm4.static.flickr.com/3445/3696114046_93bfaf6ec7.jpg");
        
        genreUrls.put("alternativerock", "http://farm4.static.flickr.com/3099/2883339368_239362d30d.jpg");
        genreUrls.put("rockalternative", "http://farm4.static.flickr.com/3099/2883339368_239362d30d.jpg");
        

        genreUrls.put("alternativemusic", "http://farm4.static.flickr.com/3099/2883339368_239362d30d.jpg");

        genreUrls.put("indierock", "http://farm4.static.flickr.com/3103/2899201564_200cbd27c0.jpg");
        genreUrls.put("rockindie", "http://farm4.static.flickr.com/3103/2899201564_200cbd27c0.jpg");
        
        // Compound genres are entered in both word orders, so "Pop Rock" (poprock) and "Rock/Pop"
        // (rockpop) resolve to the same image.
        genreUrls.put("poprock", "http://farm4.static.flickr.com/3042/2850786395_4a6eb1df8c.jpg");
        genreUrls.put("rockpop", "http://farm4.static.flickr.com/3042/2850786395_4a6eb1df8c.jpg");        
      
        genreUrls.put("thrashmetal", "http://farm4.static.flickr.com/3350/3203199974_d1e849c46c.jpg");
        
        genreUrls.put("jazzband", "http://farm4.static.flickr.com/3553/3468463460_3d85991804.jpg");
        genreUrls.put("bandjazz", "http://farm4.static.flickr.com/3553/3468463460_3d85991804.jpg");
        
        genreUrls.put("deathmetal", "http://farm4.static.flickr.com/3175/2880312363_95fcac3004.jpg");
        genreUrls.put("metaldeath", "http://farm4.static.flickr.com/3175/2880312363_95fcac3004.jpg");
        
        genreUrls.put("rockroll", "http://farm4.staticflickr.com/3262/2863434965_87a8aa6eff.jpg");
        
        genreUrls.put("gangstarap", "http://farm4.staticflickr.com/3405/4599589513_94eace8e92.jpg");
        genreUrls.put("rapgangsta", "http://farm4.staticflickr.com/3405/4599589513_94eace8e92.jpg");

        genreUrls.put("jazzvocal", "http://farm8.staticflickr.com/7019/6401603607_af3debb87b.jpg");
        genreUrls.put("jazzvocals", "http://farm8.staticflickr.com/7019/6401603607_af3debb87b.jpg");
        genreUrls.put("jazzvocal", "http://farm8.staticflickr.com/7019/6401603607_af3debb87b.jpg");
        genreUrls.put("jazzvocal", "http://farm8.staticflickr.com/7019/6401603607_af3debb87b.jpg");

        genreUrls.put("deephouse", "http://farm4.static.flickr.com/3478/3906358823_332fe46b1e.jpg");
        
        genreUrls.put("electronicadance", "http://farm3.static.flickr.com/2547/3695304553_8b1c565658.jpg");
        genreUrls.put("electronicdance", "http://farm3.static.flickr.com/2547/3695304553_8b1c565658.jpg");
                
        genreUrls.put("hiphoprap", "http://farm4.static.flickr.com/3522/3467635877_e31c3ccfff.jpg");
        genreUrls.put("raphiphop", "http://farm4.static.flickr.com/3522/3467635877_e31c3ccfff.jpg");
         
        genreUrls.put("glamrock", "http://farm4.static.flickr.com/3039/2885713243_255825cdba.jpg");
        genreUrls.put("oldschoolrock", "http://farm4.static.flickr.com/3039/2885713243_255825cdba.jpg");

        genreUrls.put("acidjazz", "http://farm4.static.flickr.com/3152/2884739772_d2142c6810.jpg");
    }
    
    /**
     * With no target size, only the main cached file is tried. The placeholder (genre known to
     * have no art) is mapped to null, as is the not-yet-cached case, so callers get either a real
     * bitmap or null.
     */
    public static Bitmap loadGenreBitmap(String genre) {
        Bitmap bitmap = getGenreBitmap(genre, -1, -1, null);
        return (bitmap != ArtworkHelper2.PLACEHOLDER_BITMAP) ? bitmap : null;
    }

    /**
     * Returns a decoded bitmap, PLACEHOLDER_BITMAP when the genre is known to have no art, or null
     * when storage is unusable or when the art is in the URL table but not yet cached.
     */
    public static Bitmap getGenreBitmap(String genre, int desiredWidth, int desiredHeight, BitmapFactory.Options opt) {
        Bitmap b = null;
        File file;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Genres");
            // If storage is unmounted or the Genres directory cannot be created, control falls
            // through to the final null.
            if (file.exists() || file.mkdirs()) {
                String genreKey = normalizeGenreName(genre);
                String prefix = "playerpro.genre."+genreKey;
                // The exact-size file is looked up only when both dimensions are positive. For
                // example, "Hip-Hop" at 200x200 looks for playerpro.genre.hiphop.200.200.ppo, the
                // naming writeGenreArt uses for its grid and list copies.
                if (desiredWidth > 0 && desiredHeight > 0) {
                    File sizedFile = new File(file, prefix+"."+desiredWidth+"."+desiredHeight+".ppo");
                    if (sizedFile.exists()) {
                        // A zero-length file is the no-art marker and returns the placeholder
                        // directly, without falling back to the main file.
                        if (sizedFile.length() > 0) {
                            return BitmapHelper.decodeFile(sizedFile, opt);
                        }
                        return ArtworkHelper2.PLACEHOLDER_BITMAP;
                    }
                }
                File fullFile = new File(file, prefix+".ppo");
                // Reached when no exact-size copy exists, so requests for sizes that were never
                // cached are served from the main copy.
                if (fullFile.exists()) {
                    if (fullFile.length() > 0) {
                        return BitmapHelper.decodeFileExact(fullFile, -1, -1, desiredWidth, desiredHeight, true, opt);
                    }
                    return ArtworkHelper2.PLACEHOLDER_BITMAP;
                }
                // A genre with no cached file and no table entry can never be fetched from a URL,
                // so it gets the placeholder. A genre with a URL but no file returns null, the
                // case cacheGenreArtFromUrl can download.
                String url = (String)genreUrls.get(genreKey);
                if (url == null) {
                    return ArtworkHelper2.PLACEHOLDER_BITMAP;
                }
            }
        }
        return b;
    }

    /**
     * Downloads the table image for the genre into the cache. It returns false when the genre has
     * no URL, when the download fails, or when anything throws, including a null genre failing
     * inside normalizeGenreName.
     */
    public static boolean cacheGenreArtFromUrl(Context ctxt, String genre) {
        try {
            String url = (String)genreUrls.get(normalizeGenreName(genre));
            if (url != null) {
                return writeGenreArt(ctxt, genre, url, null);
            }
        } catch (Exception ex) {
            Log.e("ArtworkHelper", "loadGenreArt: genre=" + genre, ex);
        }
        return false;
    }

    /**
     * Uses the first size present in the order medium, large, original, small and caches it by
     * URL. It returns false for a null map, a map with none of these sizes, an image with a null
     * URL, or a failed write.
     */
    public static boolean cacheGenreArtFromImage(Context ctxt, String genre, ArtworkImageMap image) {
        boolean ok = false;
        if (image != null) {
            // get medium art
            ArtworkImage artworkImage = image.getImage(ImageSize.MEDIUM);
            if (artworkImage == null) {
                // try large art
                artworkImage = image.getImage(ImageSize.LARGE);
                if (artworkImage == null) {
                    // try original art
                    artworkImage = image.getImage(ImageSize.ORIGINAL);
                    if (artworkImage == null) {
                        artworkImage = image.getImage(ImageSize.SMALL);
                    }
                }
            }
            if (artworkImage != null) {
                ok = writeGenreArt(ctxt, genre, artworkImage.getUrl(), null);
            }
        }
        return ok;
    }

    /**
     * Copies or scales the given file into the cache. The source file itself is neither moved nor
     * deleted by writeGenreArt.
     */
    public static boolean cacheGenreArtFile(Context ctxt, String genre, File file) {
        return writeGenreArt(ctxt, genre, null, file);
    }

    /**
     * Spools the stream into a temporary file, hands that file to writeGenreArt, and deletes it
     * afterwards whether or not caching succeeded.
     */
    public static boolean cacheGenreArtStream(Context ctxt, String genre, InputStream in) {
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Temporary files go to the app's external cache directory, not the Genres directory,
            // so getGenreBitmap never reads them.
            File cacheDir = new File(Environment.getExternalStorageDirectory(),
                "/Android/data/com.lorvirel.playerprolegacy/cache/");
            if (cacheDir.exists() || cacheDir.mkdirs()) {
                try {
                    // A failure to create the temp file is swallowed and leaves file null, which
                    // makes the method return false.
                    file = File.createTempFile("playerpro.tmp.", ".ppo", cacheDir);
                } catch (IOException e) {
                }
                if (file != null) {
                    try {
                        // writeGenreArt runs inside the try, so the temp file still exists while
                        // it is read; the finally block removes it only after that call returns.
                        if (ArtworkHelper2.writeStreamToFile(file, in)) {
                            return writeGenreArt(ctxt, genre, null, file);
                        }
                    } finally {
                        if (file != null) {
                            file.delete();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stores art from either a URL or an existing file. It returns false when both are null or the
     * file does not exist. The main copy is named playerpro.genre.<key>.ppo, and the grid and list
     * copies append their pixel size twice, e.g. playerpro.genre.rock.240.240.ppo for a 240-pixel
     * grid. Once the main copy is in place, the result is true even if the grid or list copies
     * fail.
     */
    private static boolean writeGenreArt(Context ctxt, String genre, String url, File tmpfile) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File genresDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Genres");
            if (genresDir.exists() || genresDir.mkdirs()) {
                StringBuilder fileName = new StringBuilder();
                fileName.append("playerpro.genre.");
                fileName.append(normalizeGenreName(genre));
                // basePath keeps the shared prefix, so each later file name is rebuilt from it
                // after the builder is cleared.
                String basePath = fileName.toString();
                fileName.delete(0, fileName.length());
                // With a URL and no file, the download goes straight to the main cache path, so
                // tmpfile and dstFile below name the same file.
                if (tmpfile == null && url != null) {
                    fileName.append(basePath);
                    fileName.append(".ppo");
                    tmpfile = new File(genresDir, fileName.toString());
                    if (!ArtworkHelper2.downloadToFile(tmpfile, url)) {
                        return false;
                    }
                }
                if (tmpfile != null && tmpfile.exists()) {
                    fileName.delete(0, fileName.length());
                    fileName.append(basePath);
                    fileName.append(".ppo");
                    File dstFile = new File(genresDir, fileName.toString());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // inJustDecodeBounds fills only outWidth and outHeight, without allocating
                    // pixels, to decide whether resizing is needed.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(tmpfile.getAbsolutePath(), options);
                    int fullSize = ArtworkHelper2.getThumbnailSize(ctxt);
                    // Either dimension over the limit triggers a resize. For a 1000x600 image and
                    // a 500-pixel thumbnail size, the width alone qualifies.
                    if (options.outWidth > fullSize || options.outHeight > fullSize) {
                        // Image requires resizing before caching
                        Bitmap bitmap = BitmapHelper.decodeScaledFile(tmpfile, options.outWidth, options.outHeight,
                            fullSize, fullSize, options);
                        if (bitmap != null) {
                            boolean ok = false;
                            BufferedOutputStream out = null;
                            try {
                                // In the URL case this write replaces the downloaded original,
                                // since both paths name the same file. The 32768 is the stream's
                                // buffer size in bytes.
                                out = new BufferedOutputStream(new FileOutputStream(dstFile), 32768);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                                bitmap.recycle();
                                ok = true;
                            } catch (Exception ex) {
                                Log.e("ArtworkHelper", "Failed to update/create genre art: ", ex);
                            } finally {
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                            // A failed resize returns false before any grid or list copy is made.
                            if (!ok) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else if (url == null && !ArtworkHelper2.copyFile(tmpfile, dstFile)) {
                        return false;
                    }

                    // The grid and list sizes here are the sizes getGenreBitmap can later find as
                    // exact-size files.
                    int grid = ArtworkHelper2.getGridItemSize(ctxt);
                    int list = ctxt.getResources().getDimensionPixelSize(R.dimen.default_list_dimen);

                    // Cache the actual size needed for a grid item
                    Bitmap large = BitmapHelper.decodeFileExact(dstFile, -1, -1, grid, grid, true, options);
                    if (large != null) {
                        fileName.delete(0, fileName.length());
                        fileName.append(basePath);
                        fileName.append(".");
                        fileName.append(grid);
                        fileName.append(".");
                        fileName.append(grid);
                        fileName.append(".ppo");
                        File gridFile = new File(genresDir, fileName.toString());
                        BufferedOutputStream out = null;
                        boolean ok = false;
                        try {
                            out = new BufferedOutputStream(new FileOutputStream(gridFile), 32768);
                            // compress returning false counts as a failure, just like an
                            // exception.
                            ok = large.compress(Bitmap.CompressFormat.JPEG, 75, out);
                        } catch (Exception ex) {
                            Log.e("ArtworkHelper", "Failed to create a resized grid copy of bitmap for genre: "+genre);
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Exception ex) {
                                }
                            }
                        }
                        // A failed grid file is deleted, because a leftover file would be read by
                        // getGenreBitmap as real art or, if empty, as the no-art marker.
                        if (!ok && gridFile.exists()) {
                            gridFile.delete();
                        }

                        // Cache the actual size needed for a list item
                        Bitmap small = Bitmap.createScaledBitmap(large, list, list, true);
                        if (small != null) {
                            fileName.delete(0, fileName.length());
                            fileName.append(basePath);
                            fileName.append(".");
                            fileName.append(list);
                            fileName.append(".");
                            fileName.append(list);
                            fileName.append(".ppo");
                            File listFile = new File(genresDir, fileName.toString());
                            ok = false;
                            try {
                                // out is reassigned here after the grid stream was closed in the
                                // finally block above.
                                out = new BufferedOutputStream(new FileOutputStream(listFile), 32768);
                                ok = small.compress(Bitmap.CompressFormat.JPEG, 75, out);
                            } catch (Exception ex) {
                                Log.e("ArtworkHelper", "Failed to create a resized list copy of bitmap for genre: "+genre);
                            } finally {
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                            if (!ok && listFile.exists()) {
                                listFile.delete();
                            }
                            small.recycle();
                        }
                        // large is recycled last because the list copy was scaled from it.
                        large.recycle();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces every cached file for the genre with an empty file, which getGenreBitmap then
     * reports as the placeholder. It returns false when storage is not mounted or a delete fails,
     * and true when the Genres directory does not exist.
     */
    public static boolean resetGenreArt(String genre) {
        boolean ok = true;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File filesDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Genres");
            if (filesDir.exists()) {
                StringBuilder fileName = new StringBuilder();
                fileName.append("playerpro.genre.");
                fileName.append(normalizeGenreName(genre));
                fileName.append(".");
                // The prefix ends with the separator dot, so resetting "rock" leaves files for
                // keys that start with it, such as "rockroll" or "rockpop", untouched.
                PrefixFilenameFilter filter = new PrefixFilenameFilter(fileName.toString());

                // listFiles returns null if the directory cannot be listed, and then nothing is
                // reset and ok stays true.
                File[] files = filesDir.listFiles(filter);
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        // After the first failed delete, ok stays false and the && skips deleting
                        // the remaining files. createNewFile is still attempted for each file, but
                        // it leaves an undeleted file unchanged.
                        if (ok && files[i].delete()) {
                            ok = true;
                        } else {
                            ok = false;
                        }
                        // Leave an empty file behind, which marks the genre as having no art
                        try {
                            files[i].createNewFile();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        } else {
            return false;
        }
        return ok;
    }
    
    /**
     * Removes every character outside ASCII letters and digits, then lowercases, so "Hip-Hop"
     * gives "hiphop" and "Drum & Bass" gives "drumbass". Accented letters such as é are removed
     * too, and a null genre throws NullPointerException.
     */
    private static String normalizeGenreName(String genre) {
        return genre.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
    }
}
