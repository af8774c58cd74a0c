/*
 * Feeds an expandable list for the artist-album browser. Group rows come from the artist cursor,
 * and each group's child cursor is fetched through the browser's queryArtistAlbums using that
 * group's artist id. changeCursor keeps the browser's albumCursor field in step, caches the artist
 * column indexes and maintains the alphabet indexer. runQueryOnBackgroundThread serves filter
 * requests through queryAlbums. Group and child rows share one holder type, differing only in the
 * icon view id, and setActivity re-points the adapter at another browser instance.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore.Audio;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.CursorAlphabetIndexer;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.skin.ExpandableListItemViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

/**
 * Groups of the artist-album list are the artists (picture, name), children their albums (art,
 * name, album artist), each with the playing indicator; fast-scroll sections while the artists
 * are in name order. Missing pictures and art are asked of the art service as the settings say.
 */
final class ArtistAlbumAdapter extends SimpleCursorTreeAdapter implements SectionIndexer {

    /**
     * Supplies the child queries, art settings, default drawables, artwork fetcher and the
     * albumCursor field; replaced by setActivity.
     */
    ArtistAlbumBrowserActivity activity;
    private final AsyncQueryHandler queryHandler;
    private final SkinHelper factory;
    private final ExpandableListItemViewIds viewIds;
    private final String unknownArtistName;
    private final String unknownAlbumName;
    private final String alphabet;
    private final Drawable playingIndicator;
    private final Drawable groupIndicator;
    private final Drawable groupExpandedIndicator;

    /**
     * Null while sections are disabled or before the first cursor; the section methods then return
     * a single blank section.
     */
    private CursorAlphabetIndexer indexer;
    private boolean sectionsEnabled;
    /**
     * Positions in the artist (group) cursor, set in changeCursor; getChildrenCursor and
     * bindGroupView read them, so they do not apply to child cursors.
     */
    private int idColumn;
    private int artistColumn;
    /**
     * Last filter constraint. Combined with filterApplied, it separates "never filtered" from
     * "last constraint was null".
     */
    private String lastFilter;
    private boolean filterApplied;

    ArtistAlbumAdapter(Context context, SkinHelper factory, ArtistAlbumBrowserActivity activity) {
        // Empty from/to arrays mean the base class maps no columns; all binding happens in
        // bindGroupView and bindChildView.
        super(context, null, R.layout.track_list_item_group, new String[0], new int[0],
                R.layout.track_list_item_child, new String[0], new int[0]);
        this.activity = activity;
        this.factory = factory;
        queryHandler = new ArtistAlbumQueryHandler(this, context.getContentResolver());
        viewIds = factory.getListItemViews();
        unknownArtistName = context.getString(R.string.unknown_artist_name);
        unknownAlbumName = context.getString(R.string.unknown_album_name);
        alphabet = context.getString(R.string.fast_scroll_alphabet);
        playingIndicator = factory.getPlayingListIcon();
        groupIndicator = factory.getGroupIndicator();
        groupExpandedIndicator = factory.getGroupExpandedIndicator();
    }

    AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    void setActivity(ArtistAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    void setSectionsEnabled(boolean enabled) {
        sectionsEnabled = enabled;
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // The base class calls this when a group needs its children. The artist id is read through
        // the cached idColumn, so this relies on changeCursor having run for the group cursor.
        return activity.queryArtistAlbums(groupCursor.getLong(idColumn));
    }

    /**
     * Used for both group and child views, with only the icon id differing. A view id absent from
     * the layout leaves that holder field null, and bindGroupView null-checks only albumArt.
     */
    private ArtistAlbumHolder holder(View view, int iconId) {
        ArtistAlbumHolder holder = new ArtistAlbumHolder();
        holder.titleText = (TextView) view.findViewById(viewIds.firstLineId);
        holder.artistText = (TextView) view.findViewById(viewIds.secondLineId);
        holder.playIcon = (ImageView) view.findViewById(viewIds.playIndicatorId);
        // The expandable indicator view is kept in albumArt; bindGroupView uses it for the open or
        // closed indicator, not for art.
        holder.albumArt = (ImageView) view.findViewById(viewIds.indicatorExpandableId);
        holder.icon = (ImageView) view.findViewById(iconId);
        view.setTag(holder);
        return holder;
    }

    @Override
    public View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        View view = factory.createTrackListGroup(parent);
        // Group rows hide the second line, so only the artist name shows.
        holder(view, viewIds.iconId).artistText.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        ArtistAlbumHolder holder = (ArtistAlbumHolder) view.getTag();
        String name = cursor.getString(artistColumn);
        boolean unknown = MusicUtils.isUnknown(name);
        holder.titleText.setText(unknown ? unknownArtistName : name);
        holder.artistId = cursor.getLong(idColumn);
        // A layout without the expandable indicator view leaves albumArt null, so the indicator is
        // set only when the view exists.
        if (holder.albumArt != null) {
            holder.albumArt.setImageDrawable(isExpanded ? groupExpandedIndicator : groupIndicator);
        }
        // Only the artist whose id equals the current artist id gets the playing indicator; other
        // rows are cleared for view reuse.
        holder.playIcon.setImageDrawable(
                MusicUtils.getCurrentArtistId() == holder.artistId ? playingIndicator : null);
        // The default picture is set first so recycled rows never keep another artist's picture.
        // showArtistArt runs only for known names with artistArtShown on, and hasArt holds its
        // result or false.
        holder.icon.setImageDrawable(activity.defaultArtistArt);
        holder.hasArt = !unknown && activity.artistArtShown && MusicUtils.showArtistArt(activity,
                activity.artworkFetcher, holder.icon, activity.artSize, holder.artistId, name,
                activity.artistArtFetched);
    }

    @Override
    public View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        View view = factory.createTrackListChild(parent);
        // Child rows keep their second line for the album artist and take their icon from the
        // child icon id.
        holder(view, viewIds.iconChildId);
        return view;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        ArtistAlbumHolder holder = (ArtistAlbumHolder) view.getTag();
        // Album columns are looked up on each bind rather than cached, so each group's child
        // cursor is read by its own indexes; a missing column throws IllegalArgumentException.
        String album = cursor.getString(cursor.getColumnIndexOrThrow(Audio.Albums.ALBUM));
        String artist = cursor.getString(cursor.getColumnIndexOrThrow(Audio.Albums.ARTIST));
        // Only an unknown album name skips the art lookup; an unknown album artist just shows the
        // placeholder name.
        boolean unknown = MusicUtils.isUnknown(album);
        holder.titleText.setText(unknown ? unknownAlbumName : album);
        holder.artistText.setText(MusicUtils.isUnknown(artist) ? unknownArtistName : artist);
        holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(Audio.Albums._ID));
        // For example, with current album id 42 only the child whose _ID is 42 shows the
        // indicator, and every other child is cleared.
        holder.playIcon.setImageDrawable(
                MusicUtils.getCurrentAlbumId() == holder.albumId ? playingIndicator : null);
        holder.icon.setImageDrawable(activity.defaultAlbumArt);
        // Child art has no on/off check here, unlike group pictures; the cursor and
        // albumArtFetched are passed straight to showAlbumArt.
        holder.hasArt = !unknown && MusicUtils.showAlbumArt(activity, activity.artworkFetcher, holder.icon,
                activity.artSize, cursor, holder.albumId, activity.albumArtFetched);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // While the browser is finishing, an incoming cursor is closed and treated as null, so no
        // groups are bound.
        if (activity.isFinishing() && cursor != null) {
            cursor.close();
            cursor = null;
        }
        // Compared by reference with albumCursor: the same cursor again, or null twice, returns
        // before the indexer or base adapter is touched.
        if (cursor == activity.albumCursor) {
            return;
        }
        activity.albumCursor = cursor;
        if (cursor != null) {
            // Cached for getChildrenCursor and bindGroupView; getColumnIndexOrThrow throws if the
            // artist query lacks either column.
            idColumn = cursor.getColumnIndexOrThrow(Audio.Artists._ID);
            artistColumn = cursor.getColumnIndexOrThrow(Audio.Artists.ARTIST);
            // With sections disabled the indexer is dropped. Otherwise the existing one moves to
            // the new cursor, or one is built over the artist column with the alphabet string.
            if (!sectionsEnabled) {
                indexer = null;
            } else if (indexer != null) {
                indexer.setCursor(cursor);
            } else {
                indexer = new CursorAlphabetIndexer(cursor, artistColumn, alphabet);
            }
        }
        // The base class takes over the new group cursor; the early return above keeps it from
        // receiving the same cursor twice.
        super.changeCursor(cursor);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        String filter = constraint != null ? constraint.toString() : null;
        // For example, filtering "be" twice returns the current cursor on the second call. "be"
        // then "bea", or the first call even with null, queries again.
        if (filterApplied && (filter == null ? lastFilter == null : filter.equals(lastFilter))) {
            return getCursor();
        }
        // Recorded before the query runs, so a query that throws still counts as applied, and
        // repeating its constraint returns the current cursor.
        lastFilter = filter;
        filterApplied = true;
        return activity.queryAlbums(null, filter);
    }

    @Override
    public int getPositionForSection(int section) {
        // Without an indexer every section maps to position 0.
        return indexer != null ? indexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Without an indexer every position maps to section 0.
        return indexer != null ? indexer.getSectionForPosition(position) : 0;
    }

    @Override
    public Object[] getSections() {
        Object[] sections = indexer != null ? indexer.getSections() : null;
        // With no indexer, or an indexer with no sections, this returns one blank section, so
        // callers never see null or an empty array.
        return sections != null ? sections : new String[] { " " };
    }
}
