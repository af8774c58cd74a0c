/*
 * Groups audio files that carry embedded artwork into pages of eight. The constructor reads file
 * paths from column 0 of the cursor and asks ArtworkRetriever.getEmbeddedArt, using the task's
 * context, for each one. It keeps only the paths that return non-null, without setting any width
 * or height. The cursor is closed once it has been read. Pages are stored from index 1, and
 * currentPage stays 0 until moveToFirst or setPage chooses one.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.database.Cursor;

import com.lorvirel.playerprolegacy.SearchResult;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;

import java.util.ArrayList;
import java.util.List;

final class EmbeddedArtworkPages implements SearchResult {
    private int currentPage;
    private int pageCount;
    private int count;
    private final int pageSize = 8;
    private final Object pages[];
    final EmbeddedArtworkTask task;

    public EmbeddedArtworkPages(EmbeddedArtworkTask embeddedArtworkTask, Cursor cursor) {
        task = embeddedArtworkTask;
        currentPage = 0;
        // Sized from the rows before filtering: rows/8 full pages, one slot for a partial page and
        // the unused slot 0.
        pages = new Object[(cursor.getCount() / 8) + 1 + 1];
        List pageList = new ArrayList();
        int pageIndex = 0;
        int pageItem = 0;
        while (cursor.moveToNext()) {
            String filename = cursor.getString(0);
            // A non-null return is the only test; the returned art itself is not kept.
            if (ArtworkRetriever.getEmbeddedArt(embeddedArtworkTask.context, filename) != null) {
                ArtworkImage image = new ArtworkImage();
                image.setLocalPath(filename);
                pageList.add(image);
                pageItem++;
            }

            // pageItem changes only inside the branch above, so a page is stored right after its
            // eighth hit, and rows without art cannot trigger this check twice.
            if (pageItem == 8) {
                pages[pageIndex + 1] = pageList;
                pageIndex++;
                pageList = new ArrayList();
                pageItem = 0;
            }
        }

        if (pageItem > 0) {
            pages[pageIndex + 1] = pageList;
        }

        // Counts the kept files; for example, 1 full page plus 5 gives 13.
        count = (pageIndex * 8) + pageItem;
        // Pages of 8, the last one partly filled.
        pageCount = (count + 7) / 8;
        // The constructor owns the cursor and closes it after reading.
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
        if (currentPage != pageCount) {
            currentPage++;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean moveToPrevious() {
        if (currentPage > 1) {
            currentPage--;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean setPage(int page) {
        if (page > 0 && page <= pageCount) {
            currentPage = page;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final List getItems() {
        // Throws until a page has been chosen, since currentPage starts at 0.
        if (currentPage > 0) {
            return (List) pages[currentPage];
        } else {
            throw new IllegalStateException("Invalid state");
        }
    }

    @Override
    public final List getImages() {
        List everything = new ArrayList();
        // Returns all kept files in cursor order, skipping null slots.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                everything.addAll((List) pages[i]);
            }
        }

        return everything;
    }
}
