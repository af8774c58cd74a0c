package com.lorvirel.playerprolegacy.track.lyrics;

import com.lorvirel.playerprolegacy.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cursor over lyrics results; each page holds a single lyrics record.
 */
final class LyricsCursor implements SearchResult {

  private final int ROWCOUNT;

  private final Object[] CACHE;

  private int ROW;

  private List<Object> ALLROWS;

  public LyricsCursor(List<Object> pRows) {
    ROWCOUNT = pRows.size();
    // One extra slot so the cache can be indexed directly by the one-based position; slot 0 stays
    // unused.
    CACHE = new Object[ROWCOUNT + 1];
    ROW = 0;
    ALLROWS = pRows;
  }

  /**
   * Return the number of rows in this cursor
   *
   * @return Number of rows contained in this cursor.
   * @see #getPageCount()
   */
  @Override
  public final int getCount() {
    return ROWCOUNT;
  }

  /**
   * Move the cursor to an absolute position. The valid range of values is 1 &lt;= position &lt;= count.
   *
   * @param position The one-based position to move to.
   * @return true if the requested position could be moved to, false otherwise.
   */
  @Override
  public final boolean setPage(int position) {
    if (position <= 0 || position > ROWCOUNT) {
      return false;
    }

    ROW = position;
    return true;
  }

  /**
   * Get the current position for this cursor.
   *
   * @return The current position.
   */
  @Override
  public final int getCurrentPage() {
    return ROW;
  }

  /**
   * Return the number of rows in this cursor.
   *
   * @return Number of rows contained in this cursor.
   */
  @Override
  public final int getPageCount() {
    return ROWCOUNT;
  }

  /**
   * Move the cursor to the first row.
   *
   * @return False if the cursor is empty, true otherwise.
   */
  @Override
  public final boolean moveToFirst() {
    if (ROWCOUNT > 0) {
      ROW = 1;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Move the cursor to the next row.
   *
   * @return false if the cursor is already at the last row, true otherwise.
   */
  @Override
  public final boolean moveToNext() {
    // From position 0 on an empty cursor this is false; otherwise it walks forward up to ROWCOUNT.
    if (ROW != ROWCOUNT) {
      ROW++;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Move the cursor to the previous row.
   *
   * @return False if the cursor is already at or before the first entry, true otherwise.
   */
  @Override
  public final boolean moveToPrevious() {
    if (ROW > 1) {
      ROW--;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Ensures the current cursor position is valid
   *
   * @return true if the current position is valid
   * @throws IllegalStateException if position <= 0
   */
  @Override
  public final boolean download() {
    // Only checks that the cursor has moved off position 0, not the upper bound.
    if (ROW > 0) {
      return true;
    } else {
      throw new IllegalStateException("Invalid state");
    }
  }

  /**
   * Returns the page for the current row, caching it on first access.
   *
   * @return A list holding the record of the current row.
   * @throws IllegalStateException if position <= 0
   */
  @Override
  public final List getItems() {
    if (ROW <= 0) {
      throw new IllegalStateException("Invalid state");
    }
    List<Object> foo = (List<Object>) CACHE[ROW];
    if (foo == null) {
      // ROW is one-based, so the backing list is read at ROW - 1; the page is built once and
      // reused.
      foo = Collections.singletonList(ALLROWS.get(ROW - 1));
      CACHE[ROW] = foo;
    }
    return foo;
  }

  /**
   * @return a list of all the objects in the cursor's cache, i.e. of the pages accessed so far
   */
  @Override
  public final List getImages() {
    // Only pages already fetched through getItems are returned, in position order.
    List<Object> omg = new ArrayList<Object>();
    for (int intToSurpresswarnings = 0; intToSurpresswarnings < CACHE.length; intToSurpresswarnings++) {
      if (CACHE[intToSurpresswarnings] != null) {
        omg.addAll((List<Object>) CACHE[intToSurpresswarnings]);
      }
    }
    return omg;
  }

  /**
   * Ensures the current cursor position is valid
   *
   * @return true if the current position is valid
   * @throws IllegalStateException if position <= 0
   */
  @Override
  public final boolean isLoaded() {
    if (ROW > 0) {
      return true;
    } else {
      throw new IllegalStateException("Invalid state");
    }
  }
}
