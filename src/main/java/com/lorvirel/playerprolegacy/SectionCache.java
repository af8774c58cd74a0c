/*
 * Access-ordered map, set by the true third constructor argument, that drops its least recently
 * used entry as soon as it holds more than 100.
 */
package com.lorvirel.playerprolegacy;

import java.util.LinkedHashMap;
import java.util.Map;

final class SectionCache extends LinkedHashMap {

    final CursorAlphabetIndexer owner;

    SectionCache(CursorAlphabetIndexer cursoralphabetindexer) {
        super(16, 0.75F, true);
        owner = cursoralphabetindexer;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry entry) {
        return size() > 100;
    }
}
