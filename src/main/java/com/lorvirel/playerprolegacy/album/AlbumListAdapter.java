/*
 * Backs the album list by binding each cursor row to a recycled item view whose LoadState tag
 * holds its title, artist, artwork and play-indicator views. Column indices are read once per
 * cursor, in the constructor and in changeCursor, and bindView relies on them matching the bound
 * cursor. Rows without cached artwork send an ALBUM_ART_UPDATE request to the activity's artwork
 * fetcher. Filtering runs AlbumBrowserActivity.queryAlbums. An optional CursorAlphabetIndexer over
 * the album column feeds the fast scroller.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.CursorAlphabetIndexer;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.DrawableResult;
import com.lorvirel.playerprolegacy.skin.ExpandableListItemViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

/**
 * Adapter to back the ListView in AlbumBrowserActivity.
 * Implements SectionIndexer to support the fast scroller
 */
final class AlbumListAdapter extends SimpleCursorAdapter implements SectionIndexer {

    /**
     * Last filter text queried, and whether any filter query has run yet; together they let
     * runQueryOnBackgroundThread reuse the current cursor when the same filter repeats.
     */
    private String lastFilter = null;
    private boolean filterActive = false;

    /**
     * Null unless sectionIndexEnabled was true when a cursor was bound; while null, the
     * SectionIndexer methods fall back to one blank section.
     */
    private CursorAlphabetIndexer sectionIndexer;
    private boolean sectionIndexEnabled;

    // Cached column indices - faster than getColumnIndexOrThrow
    private int idColumn;
    private int albumColumn;
    private int artistColumn;
    private int numSongsColumn;
    private int minYearColumn;
    private int maxYearColumn;

    // Cached strings
    private final String unknownAlbumName;
    private final String unknownArtistName;
    private final String fastScrollAlphabet;

    // Cached drawables
    private final Drawable defaultArtwork;
    private final Drawable playingIndicator;

    private final SkinHelper factory;
    private AsyncQueryHandler queryHandler;
    private ExpandableListItemViewIds viewIds;
    /**
     * Package-visible so AlbumAsyncQueryHandler can pass finished cursors to the activity's init;
     * setActivity replaces it.
     */
    AlbumBrowserActivity browserActivity;

    /**
     * Constructor for AlbumListAdapter class
     * @param context The context.
     * @param factory the skin helper.
     * @param activity The parent activity.
     * @param cursor The result set cursor.
     * @param from string array of source column names.
     * @param to   int array of destination column identifiers.
     */
    public AlbumListAdapter(Context context, SkinHelper factory, AlbumBrowserActivity activity,
            Cursor cursor, String[] from, int[] to) {
        // Item views actually come from factory.createTrackListItem in newView, so this layout id
        // is not what rows show.
        super(context, R.layout.track_list_item_default, cursor, from, to);
        this.factory = factory;
        this.browserActivity = activity;
        // Created once; AlbumUpdateHandler re-runs the album query through it, and the completed
        // cursor goes to the activity's init.
        queryHandler = new AlbumAsyncQueryHandler(this, context.getContentResolver());

        unknownAlbumName = context.getString(R.string.unknown_album_name);
        unknownArtistName = context.getString(R.string.unknown_artist_name);
        fastScrollAlphabet = context.getString(R.string.fast_scroll_alphabet);

        defaultArtwork = factory.getUnknownListArtBg();
        // Filtering and dithering are turned off on both drawables, which are shared by all rows.
        defaultArtwork.setFilterBitmap(false);
        defaultArtwork.setDither(false);

        playingIndicator = factory.getPlayingListIcon();
        playingIndicator.setFilterBitmap(false);
        playingIndicator.setDither(false);

        this.viewIds = factory.getListItemViews();

        // Cache column indices - must be done BEFORE creating sectionIndexer
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of
            // these album columns.
            idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
            albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
            artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
            numSongsColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
            minYearColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.FIRST_YEAR);
            maxYearColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.LAST_YEAR);

            // Initialize sectionIndexer if enabled
            if (sectionIndexEnabled) {
                // At construction sectionIndexEnabled still holds its default false, so the
                // constructor leaves sectionIndexer null; changeCursor builds it after
                // setSectionIndexEnabled(true).
                if (sectionIndexer != null) {
                    sectionIndexer.setCursor(cursor);
                } else {
                    sectionIndexer = new CursorAlphabetIndexer(cursor, albumColumn, fastScrollAlphabet);
                }
            } else {
                sectionIndexer = null;
            }
        }
    }

    public AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    public void setActivity(AlbumBrowserActivity newactivity) {
        browserActivity = newactivity;
    }
        
    /**
     * Takes effect only on the next new cursor passed to changeCursor.
     */
    public void setSectionIndexEnabled(boolean enabled) {
        sectionIndexEnabled = enabled;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is the LoadState created in newView, so every bound view must come from this
        // adapter's newView.
        LoadState holder = (LoadState) view.getTag();

        // Use cached column indices for faster access
        String albumName = cursor.getString(albumColumn);
        // An unknown album name also skips the artwork lookup below.
        boolean unknown = MusicUtils.isUnknown(albumName);
        String displayName = unknown ? unknownAlbumName : albumName;
        holder.titleText.setText(displayName);

        String artistName = cursor.getString(artistColumn);
        displayName = MusicUtils.isUnknown(artistName) ? unknownArtistName : artistName;
        holder.artistText.setText(displayName);

        // Stores the row's album id in holder.timestamp, replacing the -1 set in newView.
        long albumId = cursor.getLong(idColumn);
        holder.timestamp = albumId;

        ImageView albumArt = holder.albumArt;
        DrawableResult drawableResult;
        if (!unknown) {
            // Artwork is requested with artworkSize for both width and height.
            drawableResult = ArtworkCache.getIdDrawableCached(context, Long.valueOf(albumId),
                    browserActivity.artworkSize, browserActivity.artworkSize, false);
            albumArt.setImageDrawable(drawableResult.drawable);
            // With no drawable, the default album art is shown and cancelled is cleared. A fetch
            // request is dispatched only if the result's fromCache flag is set.
            if (drawableResult.drawable == null) {
                albumArt.setImageDrawable(browserActivity.defaultAlbumArt);
                holder.cancelled = false;
                if (drawableResult.fromCache) {
                    // Uses the action AlbumArtUpdateReceiver listens for, and carries the row's
                    // album details, its id and the activity's internetAllowed flag.
                    Intent infoIntent = new Intent();
                    infoIntent.setAction("ALBUM_ART_UPDATE");
                    infoIntent.putExtra("album", albumName);
                    infoIntent.putExtra("artist", artistName);
                    infoIntent.putExtra("numtracks", cursor.getString(numSongsColumn));
                    infoIntent.putExtra("firstyear", cursor.getString(minYearColumn));
                    infoIntent.putExtra("lastyear", cursor.getString(maxYearColumn));
                    infoIntent.putExtra("albumid", albumId);
                    infoIntent.putExtra("internet", browserActivity.internetAllowed);
                    browserActivity.artworkFetcher.dispatch(browserActivity, infoIntent);
                }
            } else {
                holder.cancelled = true;
            }
        } else {
            albumArt.setImageDrawable(browserActivity.defaultAlbumArt);
            holder.cancelled = false;
        }

        // Only the row whose id equals MusicUtils.getCurrentAlbumId() keeps the playing icon; all
        // others clear it, since views are recycled.
        long trackId = MusicUtils.getCurrentAlbumId();
        ImageView playIcon = holder.playIcon;
        if (trackId == albumId) {
            playIcon.setImageDrawable(playingIndicator);
        } else {
            playIcon.setImageDrawable(null);
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // A cursor that arrives while the activity is finishing is closed at once and then handled
        // as null.
        if (browserActivity.isFinishing() && cursor != null) {
            cursor.close();
            cursor = null;
        }
        // Passing the cursor the activity already holds does nothing, so a repeated delivery does
        // not reset the list.
        if (cursor != browserActivity.albumCursor) {
            browserActivity.albumCursor = cursor;
            // Rebind cached column indices when cursor changes
            if (cursor != null) {
                // Indices are refreshed before super.changeCursor, so rows bound after the swap
                // read the new cursor's columns.
                idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
                albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
                artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
                numSongsColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
                minYearColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.FIRST_YEAR);
                maxYearColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.LAST_YEAR);

                if (sectionIndexEnabled) {
                    if (sectionIndexer != null) {
                        sectionIndexer.setCursor(cursor);
                    } else {
                        sectionIndexer = new CursorAlphabetIndexer(cursor, albumColumn, fastScrollAlphabet);
                    }
                } else {
                    sectionIndexer = null;
                }
            }
            // A null cursor skips the index refresh and empties the adapter;
            // CursorAdapter.changeCursor closes the previous cursor.
            super.changeCursor(cursor);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Without an indexer, every section maps to position 0, and every position maps to section
        // 0.
        return sectionIndexer != null ? sectionIndexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexer != null ? sectionIndexer.getSectionForPosition(position) : 0;
    }

    @Override
    public Object[] getSections() {
        Object[] sections = sectionIndexer != null ? sectionIndexer.getSections() : null;
        // The fallback gives the fast scroller a one-element array rather than null.
        return sections != null ? sections : new String[] { " " };
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = factory.createTrackListItem(parent);
        
        LoadState holder = new LoadState();
        holder.titleText = (TextView) view.findViewById(viewIds.firstLineId);
        holder.artistText = (TextView) view.findViewById(viewIds.secondLineId);
        holder.playIcon = (ImageView) view.findViewById(viewIds.playIndicatorId);
        holder.albumArt = (ImageView) view.findViewById(viewIds.iconId);

        ViewGroup.LayoutParams params = holder.albumArt.getLayoutParams();
        // Sizes the artwork view to the default artwork's intrinsic size, keeps that artwork as
        // its background and adds one pixel of right padding.
        params.width = defaultArtwork.getIntrinsicWidth();
        params.height = defaultArtwork.getIntrinsicHeight();
        holder.albumArt.setBackgroundDrawable(defaultArtwork);
        holder.albumArt.setPadding(0, 0, 1, 0);

        holder.timestamp = -1;

        view.setTag(holder);
        return view;
    }

    @Override 
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor result;
        String filterString = constraint.toString();
        boolean isLastFilterNull = filterString == null && lastFilter == null;
        // Example: after a query for "ab", a second "ab" returns getCursor(), while "abc" runs a
        // new query and becomes lastFilter. The first call always queries, because filterActive
        // starts false.
        if (filterActive && (isLastFilterNull || (filterString != null && filterString.equals(lastFilter)))) {
            result = getCursor();
        } else {
            // The filter machinery passes the returned cursor on to changeCursor.
            result = AlbumBrowserActivity.queryAlbums(browserActivity, null, filterString);
            lastFilter = filterString;
            filterActive = true;
        }
        return result;
    }
}
