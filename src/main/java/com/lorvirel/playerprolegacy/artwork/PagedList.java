/*
 * Splits an already complete list of search results into fixed-size, 1-based pages and exposes
 * them through the SearchResult interface. The constructor builds every page at once as a subList
 * view and marks each one loaded. A currentPage cursor selects the page read by getItems. The
 * cursor starts at 0, meaning no page is selected, so setPage or moveToFirst must be called before
 * download, isLoaded or getItems.
 */
package com.lorvirel.playerprolegacy.artwork;

import com.lorvirel.playerprolegacy.SearchResult;

import java.util.ArrayList;
import java.util.List;

final class PagedList
    implements SearchResult
{

    public PagedList(List list, int pageSize)
    {
        count = list.size();
        // The page count is rounded up. For example, count 25 and pageSize 10 give 3 pages. A
        // pageSize of 0 throws ArithmeticException.
        pageCount = (count % pageSize != 0) ? count / pageSize + 1 : count / pageSize;
        this.pageSize = pageSize;
        // The arrays have pageCount + 1 slots, so page numbers index them directly and slot 0 is
        // never a real page.
        loaded = new boolean[pageCount + 1];
        pages = new Object[pageCount + 1];
        for( int i = 1; i < pageCount; i++ )
        {
            // For 25 items and pageSize 10, pages 1 and 2 cover items 0–9 and 10–19. The last page
            // is set below.
            pages[i] = list.subList((i - 1) * pageSize, i * pageSize);
            loaded[i] = true;
        }

        // The last page takes the remainder, items 20–24 in the example. An empty list gives
        // pageCount 0, so slot 0 is null and marked loaded.
        pages[pageCount] = pageCount > 0 ? list.subList((pageCount - 1) * pageSize, count) : null;
        loaded[pageCount] = true;
        currentPage = 0;
    }

    @Override
    public final int getCount()
    {
        return count;
    }

    @Override
    public final boolean setPage(int pageNumber)
    {
        boolean result = false;
        // Numbers outside 1..pageCount leave the cursor unchanged and return false.
        if( pageNumber > 0 && pageNumber <= pageCount )
        {
            currentPage = pageNumber;
            result = true;
        }
        return result;
    }

    @Override
    public final int getCurrentPage()
    {
        return currentPage;
    }

    @Override
    public final int getPageCount()
    {
        return pageCount;
    }

    @Override
    public final boolean moveToFirst()
    {
        boolean result = false;
        if( pageCount > 0 )
        {
            currentPage = 1;
            result = true;
        }
        return result;
    }

    @Override
    public final boolean moveToNext()
    {
        boolean result = false;
        // From page 0 this moves to page 1. When pageCount is 0 the cursor is already equal to it,
        // so nothing moves.
        if( currentPage != pageCount )
        {
            currentPage++;
            result = true;
        }
        return result;
    }

    @Override
    public final boolean moveToPrevious()
    {
        boolean result = false;
        if( currentPage > 1 )
        {
            currentPage--;
            result = true;
        }
        return result;
    }

    @Override
    public final boolean download()
    {
        boolean result = false;
        // All pages are loaded at construction, so for pages 1..pageCount this only validates the
        // cursor. Page 0 throws.
        if( currentPage > 0 )
        {
            if( !loaded[currentPage] )
                throw new IllegalStateException((new StringBuilder("Invalid state: ")).append(currentPage).toString());
            result = true;
        } else
        {
            throw new IllegalStateException("Invalid state");
        }
        return result;
    }

    @Override
    public final boolean isLoaded()
    {
        boolean result = false;
        if( currentPage > 0 )
            result = loaded[currentPage];
        else
            throw new IllegalStateException("Invalid state");
        return result;
    }

    @Override
    public final List getItems()
    {
        List list = null;
        if( currentPage > 0 )
        {
            // Each call returns the stored subList view of the source list for that page.
            if( !loaded[currentPage] )
                throw new IllegalArgumentException((new StringBuilder("Page not loaded: ")).append(currentPage).toString());
            list = (List)pages[currentPage];
        } else
        {
            throw new IllegalStateException("Invalid state");
        }
        return list;
    }

    @Override
    public final List getImages()
    {
        // Concatenates every non-null page in page order, whatever the cursor. This rebuilds the
        // full result list, independent of the current page.
        ArrayList arrayList = new ArrayList();
        for( int i = 0; i < pages.length; i++ )
            if( pages[i] != null )
                arrayList.addAll((List)pages[i]);

        return arrayList;
    }

    private final int count;
    private final int pageCount;
    private final int pageSize;
    private int currentPage;
    private final boolean loaded[];
    private final Object pages[];
}
