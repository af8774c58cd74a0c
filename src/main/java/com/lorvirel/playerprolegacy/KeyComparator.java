/*
 * Orders key strings, treating them as equal when either non-empty one is a prefix of the other
 * (ab and abc give 0), and otherwise by String.compareTo.
 */
package com.lorvirel.playerprolegacy;

import java.util.Comparator;

final class KeyComparator
    implements Comparator
{
    final CursorAlphabetIndexer owner;
    KeyComparator(CursorAlphabetIndexer cursoralphabetindexer)
    {
        owner = cursoralphabetindexer;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        String s = (String)obj;
        String s1 = (String)obj1;
        if(s.length() > 0 && s1.startsWith(s) || s1.length() > 0 && s.startsWith(s1))
        {
            return 0;
        } else
        {
            return s.compareTo(s1);
        }
    }
}
