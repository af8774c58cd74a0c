/*
 * Groups the image files of one folder into pages of eight and serves them through the
 * SearchResult paging calls. The constructor does all the work: for each path it reads only the
 * pixel size, wraps path and size in an ArtworkImage, and files full lists into a pages array
 * numbered from 1. Slot 0 of that array stays null. currentPage starts at 0, so getItems and
 * download throw until moveToFirst or setPage picks a page. The move methods only shift
 * currentPage between 1 and pageCount, and getImages returns every image in file order whatever
 * page is current.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.graphics.BitmapFactory;

import com.lorvirel.playerprolegacy.SearchResult;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;

import java.util.ArrayList;
import java.util.List;

final class AlbumFolderArtworkPages implements SearchResult {
    private final int pageSize = 8;
    /**
     * Page n's list sits at index n, so the array needs pageCount + 1 slots with index 0 left
     * empty.
     */
    private final Object pages[];
    final AlbumFolderArtworkTask task;
    /**
     * Every path passed in is counted and kept, whether or not its size could be read.
     */
    private int count;
    private int currentPage;
    private int pageCount;

    public AlbumFolderArtworkPages(AlbumFolderArtworkTask folderTask, List filenames) {
        task = folderTask;
        currentPage = 0;
        count = filenames.size();
        // 8 files give 1 page; 10 files give 2 pages of 8 and 2.
        pageCount = (count + 7) / 8;
        // One extra slot because pages are numbered from 1; with 10 files this allocates 3 slots,
        // and slot 0 stays null.
        pages = new Object[pageCount + 1];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without building a
        // bitmap, and the same Options object is reused for every file.
        options.inJustDecodeBounds = true;

        List pageList = new ArrayList();
        int pageIndex = 0;
        int pageItem = 0;
        for (int i = 0; i < filenames.size(); i++) {
            String filename = (String) filenames.get(i);
            BitmapFactory.decodeFile(filename, options);
            int width = options.outWidth;
            int height = options.outHeight;
            ArtworkImage image = new ArtworkImage();
            image.setLocalPath(filename);
            image.setWidth(width);
            image.setHeight(height);
            pageList.add(image);
            pageItem++;
            // A full page is stored at pageIndex + 1 and a fresh list begins; with 10 files, i = 7
            // stores the first eight in pages[1].
            if (pageItem == 8) {
                pages[pageIndex + 1] = pageList;
                pageIndex++;
                pageList = new ArrayList();
                pageItem = 0;
            }
        }

        // Stores the trailing partial page, such as the last two of 10 files in pages[2]. When the
        // count is a multiple of 8 the loop has already stored every page and pageList is empty.
        if (pageItem > 0) {
            pages[pageIndex + 1] = pageList;
        }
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
        if (currentPage > 0) {
            return true;
        } else {
            throw new IllegalStateException("Invalid state");
        }
    }

    @Override
    public final boolean isLoaded() {
        // Everything is computed in the constructor, so the result counts as loaded as soon as it
        // exists.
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
        // From the starting page 0 this moves to page 1. When pageCount is 0, currentPage already
        // equals it and false is returned.
        if (currentPage != pageCount) {
            currentPage++;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean moveToPrevious() {
        // Stops at page 1, so moving back never returns to the unselected state 0.
        if (currentPage > 1) {
            currentPage--;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean setPage(int page) {
        // Only pages 1 through pageCount are accepted, and a page outside that range leaves
        // currentPage unchanged.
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
            return (List) pages[currentPage];
        } else {
            throw new IllegalStateException("Invalid state");
        }
    }

    @Override
    public final List getImages() {
        // Walks all slots and skips the null ones, so the images come out in page order regardless
        // of currentPage.
        List everything = new ArrayList();
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                everything.addAll((List) pages[i]);
            }
        }

        return everything;
    }
}
