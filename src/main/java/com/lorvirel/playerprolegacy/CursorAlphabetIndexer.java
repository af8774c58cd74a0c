/*
 * Maps list rows to alphabet sections and back over one cursor column. Each section is one
 * character of the given alphabet, keyed by its MediaStore audio key, and a row matches a section
 * when the row's key starts with that section key. getPositionForSection binary-searches the rows
 * and caches a row per section letter; getSectionForPosition finds a row's section and caches it
 * per position. Both put the cursor back where they found it, and the indexer observes the cursor
 * so data changes clear both caches.
 */
package com.lorvirel.playerprolegacy;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.MediaStore;
import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Section indexer over a cursor column, comparing entries by their
 * MediaStore audio keys.
 */
@SuppressWarnings("unchecked")
public final class CursorAlphabetIndexer extends DataSetObserver implements
        SectionIndexer
{
    protected Cursor cursor;
    protected final int columnIndex;
    protected final CharSequence alphabet;
    /** constant length of the alphabet array */
    private final int alphabetLength;
    /** maps list item positions to section indices */
    private LinkedHashMap sectionCache;
    /** cache of indices for faster access */
    private final SparseIntArray positionCache;
    /** fast lookup for section strings */
    private final String[] sectionNames;
    /** fast lookup for section keys */
    private final String[] sectionKeys;
    /**
     * True only when every section key sorts strictly after the one before it; it selects binary
     * search instead of the outward search in getSectionForPosition.
     */
    private final boolean sorted;
    /**
     * Section name, the one-character string, to its MediaStore key; read by compareKeys and the
     * row search.
     */
    private final Map keyMap;
    private Comparator sectionComparator;
    /**
     * Result of the previous getSectionForPosition search, where the unsorted search starts; -1
     * means none.
     */
    private int lastSection;

    /**
     * Constructs the indexer.
     * 
     * @param cursor the cursor containing the data set
     * @param sortedColumnIndex the column number in the cursor that is sorted
     *            alphabetically
     * @param sections a String of all the sections that should be shown, in the
     *            order they should be shown
     */
    public CursorAlphabetIndexer(Cursor cursor, int sortedColumnIndex,
            CharSequence sections)
    {
        super();
        // Holds at most 100 position-to-section entries, dropping the least recently used.
        sectionCache = new SectionCache(this);
        sectionComparator = new KeyComparator(this);

        this.cursor = cursor;
        this.columnIndex = sortedColumnIndex;
        this.alphabet = sections;
        this.alphabetLength = sections.length();
        this.sectionNames = new String[alphabetLength];
        this.sectionKeys = new String[alphabetLength];
        this.keyMap = new HashMap();

        boolean isSorted = true;
        for (int i = 0; i < alphabetLength; i++)
        {
            final String s = Character.toString(this.alphabet.charAt(i));
            final String keyFor = MediaStore.Audio.keyFor(s);
            if (i > 0)
            {
                // One tie or descent makes sorted false for good, since isSorted must already be
                // true to stay true.
                if (isSorted && sectionKeys[i - 1].compareTo(keyFor) < 0)
                {
                    isSorted = true;
                }
                else
                {
                    isSorted = false;
                }
            }
            sectionNames[i] = s;
            sectionKeys[i] = keyFor;
            keyMap.put(s, keyFor);
        }
        this.sorted = isSorted;

        positionCache = new SparseIntArray(alphabetLength);

        if (cursor != null)
        {
            // Registered so onChanged and onInvalidated clear the caches when the cursor's data
            // changes.
            cursor.registerDataSetObserver(this);
        }

        this.lastSection = -1;
    }

    /**
     * Compares a key with the key of a section; a key that starts with the
     * section key counts as equal.
     */
    private int compareKeys(String lhs, String rhs)
    {
        // rhs must be a section name so keyMap yields its key; a non-empty key that prefixes lhs
        // returns 0, otherwise plain string order decides.
        String rhsKey = (String) keyMap.get(rhs);

        if (rhsKey.length() > 0 && lhs.startsWith(rhsKey))
        {
            return 0;
        }
        return lhs.compareTo(rhsKey);
    }

    /**
     * Sets a new cursor as the data set and resets the cache of indices.
     * 
     * @param cursor the new cursor to use as the data set
     */
    public void setCursor(Cursor cursor)
    {
        // Moves the observer registration to the new cursor and clears the caches, which described
        // the old data.
        if (this.cursor != null)
        {
            this.cursor.unregisterDataSetObserver(this);
        }
        this.cursor = cursor;
        if (cursor != null)
        {
            this.cursor.registerDataSetObserver(this);
        }
        positionCache.clear();
        sectionCache.clear();
        lastSection = -1;
    }

    @Override
    public int getPositionForSection(int section)
    {

        int start = 0;
        final SparseIntArray positionCache = this.positionCache;
        final Cursor cursor = this.cursor;

        // Section 0, negative sections and a missing cursor all give row 0 without searching.
        if (cursor == null || alphabet == null || section <= 0)
        {
            return start;
        }

        if (section >= alphabetLength)
        {
            section = alphabetLength - 1;
        }

        final int count = cursor.getCount();
        int end = count;
        final int pos = cursor.getPosition();

        final char letter = alphabet.charAt(section);
        final String key = sectionNames[section];

        // A non-negative cached row for this letter is returned directly.
        int pLetter = positionCache.get(letter, Integer.MIN_VALUE);
        if (Integer.MIN_VALUE != pLetter)
        {
            if (pLetter >= 0)
            {
                return pLetter;
            }

            end = -pLetter;
        }

        if (section > 0)
        {
            // The previous letter's cached row is a lower bound, since its rows precede this
            // section in sorted data.
            final int prevLetter =
                    positionCache.get(
                            alphabet.charAt(section - 1),
                            Integer.MIN_VALUE);
            if (Integer.MIN_VALUE != prevLetter)
            {
                start = Math.abs(prevLetter);
            }
        }

        int pos2 = (end + start) / 2;

        // Searches for the first row matching the section key. Example, rows whose names start
        // a,a,b,b,b,c,c,d,d,e and section b: pos2 5 (c) is greater, end 5; pos2 2 (b) matches with
        // start 0, end 2; pos2 1 (a) is less, start 2; pos2 becomes 2, the loop ends and 2 is
        // returned.
        while (pos2 < end)
        {

            cursor.moveToPosition(pos2);
            final String curName = cursor.getString(columnIndex);

            if (curName != null)
            {
                final String curKey = MediaStore.Audio.keyFor(curName);

                final int keyRelation;

                String rhsKey = (String) keyMap.get(key);

                if (rhsKey.length() > 0 && curKey.startsWith(rhsKey))
                {
                    keyRelation = 0;
                }
                else
                {
                    keyRelation = curKey.compareTo(rhsKey);
                }

                if (keyRelation == 0)
                {

                    // A match at the lower bound has no earlier match, so it is the answer.
                    if (start == pos2)
                    {
                        break;
                    }

                    end = pos2;

                }
                else if (keyRelation < 0)
                {
                    start =
                            pos2 + 1;
                    // Every row sorts before the section, so the answer is count, one past the
                    // last row.
                    if (start >= count)
                    {
                        pos2 = count;
                        break;
                    }

                }
                else
                {
                    end = pos2;
                }

                pos2 =
                        (end + start) / 2;

            }
            else
            {

                // A null name cannot be compared, so the probe steps back a row, stopping at row
                // 0.
                if (pos2 == 0)
                {
                    break;
                }

                pos2--;

            }
        }

        // Cached under the section's character even when nothing matched.
        positionCache.put(letter, pos2);
        cursor.moveToPosition(pos);
        return pos2;
    }

    @Override
    public int getSectionForPosition(int position)
    {

        int section = 0;
        final Integer pos = position;

        Integer sec = (Integer) sectionCache.get(pos);
        if (null != sec)
        {
            return sec;
        }

        final int prevPos = cursor.getPosition();
        cursor.moveToPosition(position);
        final String curName = cursor.getString(columnIndex);
        cursor.moveToPosition(prevPos);
        // A row with no name is put in section 0 without updating lastSection.
        if (curName == null)
        {
            sectionCache.put(pos, section);
            return section;
        }
        final String curKey = MediaStore.Audio.keyFor(curName);

        if (!this.sorted)
        {
            // Probes alternate outward from the last result until a prefix match; with lastSection
            // 3 and 5 sections the order is 3, 4, 2, 1, 0, and if none matches the section stays
            // 0.
            int i = 0, start = 0;
            if (lastSection >= 0)
            {
                start = lastSection;
            }
            // Search outwards from the last section until both directions
            // run out of sections.
            while (true)
            {
                boolean done = true;
                if (start + i < alphabetLength)
                {
                    final int key_relation =
                            compareKeys(curKey, sectionNames[start + i]);
                    if (key_relation == 0)
                    {
                        section = start + i;
                        break;
                    }
                    done = false;
                }

                if (start - i >= 0 && i > 0)
                {
                    final int key_relation =
                            compareKeys(
                                    curKey,
                                    sectionNames[start - i]);
                    if (key_relation == 0)
                    {
                        section = start - i;
                        break;
                    }
                    done = false;
                }

                if (done)
                {
                    break;
                }

                i++;
            }

        }
        else
        {
            // Uses the prefix-tolerant KeyComparator; a negative result, meaning no section
            // matched, leaves section 0.
            final int pos2 =
                    Arrays.binarySearch(
                            sectionKeys,
                            curKey,
                            sectionComparator);
            if (pos2 >= 0)
            {
                section = pos2;
            }

        }

        sectionCache.put(pos, section);
        lastSection = section;
        return section;
    }

    @Override
    public Object[] getSections()
    {
        // Returns the internal array itself rather than a copy.
        return sectionNames;
    }

    @Override
    public void onChanged()
    {
        super.onChanged();
        // Positions may now hold different rows, so both caches and lastSection are reset;
        // onInvalidated does the same.
        positionCache.clear();
        sectionCache.clear();
        lastSection = -1;
    }

    @Override
    public void onInvalidated()
    {
        super.onInvalidated();
        positionCache.clear();
        sectionCache.clear();
        lastSection = -1;
    }
}
