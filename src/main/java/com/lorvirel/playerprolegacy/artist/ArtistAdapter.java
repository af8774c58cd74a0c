/*
 * Binds artist cursor rows to skinned list items for the artist browser and keeps the browser's
 * cursor field in step with the adapter. Cursors arrive through changeCursor, either from the
 * adapter's own ArtistListQueryHandler or from filtering, which runs runQueryOnBackgroundThread
 * and the browser's queryArtists. Each new cursor refreshes the cached column indexes and the
 * alphabet indexer, and bindView depends on those indexes, so a cursor must pass through
 * changeCursor before rows are drawn. setActivity re-points the adapter at another browser
 * instance.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.CursorAlphabetIndexer;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.skin.ExpandableListItemViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

/**
 * Rows of the artist list: name, picture and playing indicator, with fast-scroll sections while
 * the list is in name order. A missing picture is asked of the art service when the settings
 * fetch artist pictures.
 */
final class ArtistAdapter extends SimpleCursorAdapter implements SectionIndexer {

    /**
     * Source of the default art, art settings, artwork observer and the shared cursor field;
     * replaced by setActivity.
     */
    ArtistBrowserActivity activity;
    private final AsyncQueryHandler queryHandler;
    private final SkinHelper factory;
    private final ExpandableListItemViewIds viewIds;
    private final String unknownArtistName;
    private final String alphabet;
    private final Drawable playingIndicator;

    /**
     * Null when sorting is not by name or before the first cursor; the section methods then fall
     * back to a single blank section.
     */
    private CursorAlphabetIndexer indexer;
    private boolean defaultSorting;
    /**
     * Column positions in the current cursor, set in changeCursor and read by bindView.
     */
    private int idColumn;
    private int artistColumn;
    /**
     * Constraint of the last filter query; together with filterApplied it lets a repeated
     * constraint, including null, reuse the current cursor.
     */
    private String lastFilter;
    /**
     * Tells "no filter query yet" apart from "last constraint was null", since lastFilter is null
     * in both cases.
     */
    private boolean filterApplied;

    ArtistAdapter(Context context, SkinHelper factory, ArtistBrowserActivity activity, String[] from, int[] to) {
        super(context, R.layout.track_list_item_default, null, from, to);
        this.activity = activity;
        this.factory = factory;
        queryHandler = new ArtistListQueryHandler(this, context.getContentResolver());
        viewIds = factory.getListItemViews();
        unknownArtistName = context.getString(R.string.unknown_artist_name);
        alphabet = context.getString(R.string.fast_scroll_alphabet);
        playingIndicator = factory.getPlayingListIcon();
    }

    AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    void setActivity(ArtistBrowserActivity activity) {
        this.activity = activity;
    }

    /** Sections are offered only in name order; takes effect with the next cursor. */
    void setDefaultSorting(boolean defaultSorting) {
        this.defaultSorting = defaultSorting;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = factory.createTrackListItem(parent);
        ArtistViewHolder holder = new ArtistViewHolder();
        holder.titleText = (TextView) view.findViewById(viewIds.firstLineId);
        holder.artistText = (TextView) view.findViewById(viewIds.secondLineId);
        holder.playIcon = (ImageView) view.findViewById(viewIds.playIndicatorId);
        holder.icon = (ImageView) view.findViewById(viewIds.iconId);
        // The second text line is hidden, so artist rows show only the name.
        holder.artistText.setVisibility(View.GONE);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ArtistViewHolder holder = (ArtistViewHolder) view.getTag();
        String name = cursor.getString(artistColumn);
        boolean unknown = MusicUtils.isUnknown(name);
        holder.titleText.setText(unknown ? unknownArtistName : name);
        holder.artistId = cursor.getLong(idColumn);
        // Only the row whose id equals the current artist id gets the indicator. Other rows get
        // null so a recycled view loses a stale one.
        holder.playIcon.setImageDrawable(
                MusicUtils.getCurrentArtistId() == holder.artistId ? playingIndicator : null);

        // The default art is set first so a recycled view never keeps the previous row's picture.
        // For unknown names or with art disabled, showArtistArt is never called and hasArt stays
        // false.
        holder.icon.setImageDrawable(activity.defaultArt);
        holder.hasArt = !unknown && activity.artEnabled && MusicUtils.showArtistArt(activity,
                activity.artworkObserver, holder.icon, activity.artSize, holder.artistId, name,
                activity.roundedArt);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // While the browser is finishing, an incoming cursor is closed and treated as null, so the
        // adapter drops its data instead of binding rows.
        if (activity.isFinishing() && cursor != null) {
            cursor.close();
            cursor = null;
        }
        // Compared by reference with the browser's field: the same cursor again, or null twice,
        // returns early without touching the indexer or the base adapter.
        if (cursor == activity.cursor) {
            return;
        }
        activity.cursor = cursor;
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the query lacks the _ID or
            // ARTIST column.
            idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
            artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST);
            // With sorting off the indexer is null and fast scroll shows one blank section. With
            // sorting on, an existing indexer is moved to the new cursor, or a new one is built
            // over the artist column using the alphabet string.
            if (!defaultSorting) {
                indexer = null;
            } else if (indexer != null) {
                indexer.setCursor(cursor);
            } else {
                indexer = new CursorAlphabetIndexer(cursor, artistColumn, alphabet);
            }
        }
        // The base class swaps in the new cursor and closes the old one.
        super.changeCursor(cursor);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        String filter = constraint != null ? constraint.toString() : null;
        // For example, a constraint "a" followed by "a" again returns the current cursor without a
        // query. "a" then "ab", or the very first call even with null, runs queryArtists.
        if (filterApplied && (filter == null ? lastFilter == null : filter.equals(lastFilter))) {
            return getCursor();
        }
        // lastFilter is recorded only after the query returns, so a query that throws leaves the
        // previous constraint in place.
        Cursor cursor = activity.queryArtists(null, filter);
        lastFilter = filter;
        filterApplied = true;
        return cursor;
    }

    @Override
    public int getPositionForSection(int section) {
        // Without an indexer every section maps to position 0 and every position to section 0.
        return indexer != null ? indexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return indexer != null ? indexer.getSectionForPosition(position) : 0;
    }

    @Override
    public Object[] getSections() {
        Object[] sections = indexer != null ? indexer.getSections() : null;
        // With no indexer, or an indexer with no sections, this returns one blank section, so the
        // array is never null or empty.
        return sections != null ? sections : new String[] { " " };
    }
}
