/*
 * Builds pages of eight images from album covers cached on external storage. The constructor reads
 * album ids from column 0 of the cursor and turns each into a key with AlbumArtHelper.getAlbumKey.
 * It keeps an image only when a non-empty file "playerpro.album.<key>.ppo" exists in
 * PlayerPro/Albums, reading its pixel size without decoding the bitmap. count and pageCount come
 * from the kept images, not from the cursor rows, and the cursor is closed once it has been read.
 * Pages are stored from index 1, and currentPage stays 0 until moveToFirst or setPage chooses one.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lorvirel.playerprolegacy.SearchResult;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class CachedAlbumArtworkPages implements SearchResult {
    private final Object pages[];
    final CachedAlbumArtworkTask task;
    private final int pageSize = 8;
    private int count;
    private int currentPage;
    private int pageCount;

    public CachedAlbumArtworkPages(CachedAlbumArtworkTask cachedAlbumArtworkTask, Cursor cursor, Context context) {
        task = cachedAlbumArtworkTask;
        currentPage = 0;
        // Sized from the row count before filtering: rows/8 full pages, one slot for a partial
        // page and the unused slot 0. For example, 16 rows give 4 slots, and slots stay null when
        // cache files are missing.
        pages = new Object[(cursor.getCount() / 8) + 1 + 1];
        List pageList = new ArrayList();
        File cacheFolder = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Albums");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int pageItem = 0;
        int pageIndex = 0;
        while (cursor.moveToNext()) {
            Long albumId = Long.valueOf(cursor.getLong(0));
            // The cache file is named by this key, not by the raw id.
            String albumKey = AlbumArtHelper.getAlbumKey(context, null, null, albumId);
            if (albumId != null) {
                String cacheKey = (new StringBuilder("playerpro.album.")).append(albumKey).append(".ppo").toString();
                File cacheFile = new File(cacheFolder, cacheKey);
                // Missing or zero-length cache files are skipped and count toward neither count
                // nor any page.
                if (cacheFile.exists() && cacheFile.length() > 0L) {
                    String absolutePath = cacheFile.getAbsolutePath();
                    BitmapFactory.decodeFile(absolutePath, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    ArtworkImage image = new ArtworkImage();
                    image.setLocalPath(absolutePath);
                    image.setWidth(width);
                    image.setHeight(height);
                    pageList.add(image);
                    pageItem++;
                    // At eight kept images the page is stored at pageIndex + 1 and a new list
                    // starts.
                    if (pageItem == 8) {
                        pages[pageIndex + 1] = pageList;
                        pageItem = 0;
                        pageIndex++;
                        pageList = new ArrayList();
                    }
                }
            }
        }

        if (pageItem > 0) {
            pages[pageIndex + 1] = pageList;
        }

        // Rebuilt from full pages plus the leftover; 2 full pages and 3 extra images give 19.
        count = (pageIndex * 8) + pageItem;
        // 0 images give no page, and 16 give 2 pages.
        pageCount = (count + 7) / 8;
        // The constructor reads the cursor to its end and closes it, so the caller must not use it
        // afterwards.
        cursor.close();
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final int getCurrentPage() {
        return currentPage;
    }

    @Override
    public final int getPageCount() {
        return pageCount;
    }

    @Override
    public final boolean download() {
        // All images are local, so this only checks that a page has been chosen.
        if (currentPage > 0) {
            return true;
        } else {
            throw new IllegalStateException("Invalid state");
        }
    }

    @Override
    public final boolean isLoaded() {
        return true;
    }

    @Override
    public final boolean moveToFirst() {
        if (pageCount > 0) {
            currentPage = 1;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean moveToNext() {
        // From page 0 this moves to page 1; when pageCount is 0 it returns false because
        // currentPage already equals it.
        if (currentPage != pageCount) {
            currentPage++;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean moveToPrevious() {
        // Never goes below page 1.
        if (currentPage > 1) {
            currentPage--;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean setPage(int page) {
        // Pages outside 1..pageCount are refused and currentPage is left unchanged.
        if (page > 0 && page <= pageCount) {
            currentPage = page;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final List getItems() {
        if (currentPage > 0) {
            // currentPage is between 1 and pageCount here, and each of those slots holds a list.
            return (List) pages[currentPage];
        } else {
            throw new IllegalStateException("Invalid state");
        }
    }

    @Override
    public final List getImages() {
        List everything = new ArrayList();
        // Collects every non-null slot, giving all kept images in cursor order whatever the
        // current page.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                everything.addAll((List) pages[i]);
            }
        }

        return everything;
    }
}
