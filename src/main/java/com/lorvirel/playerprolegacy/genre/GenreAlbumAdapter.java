/*
 * Two-level list adapter. The group cursor is the genre list, mirrored in activity.genreCursor,
 * and getChildrenCursor queries each genre's albums, limited to the music root folder when one is
 * set. Row views get an AlbumHolder tag when created, which the bind methods fill. changeCursor
 * keeps the column indexes and the alphabet indexer in step with each new genre cursor.
 * runQueryOnBackgroundThread reruns the genre query only when the filter text changes. Because the
 * activity can be swapped, its cache, sizes and flags are read at bind time.
 */
package com.lorvirel.playerprolegacy.genre;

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
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.ExpandableListItemViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

/**
 * Groups of the genre-album list are the genres (picture, name), children the albums that have
 * music in the genre (art, name, artist, playing indicator), with how many of their songs are in
 * the genre. Missing pictures and art are asked of the art service as the settings say.
 */
final class GenreAlbumAdapter extends SimpleCursorTreeAdapter implements SectionIndexer {

    /**
     * The subquery counts an album's music tracks in the genre. Its "?" appears before the WHERE
     * clause's placeholders, so getChildrenCursor must put the genre id first in the argument
     * array.
     */
    private static final String[] childProjection = new String[] {
            Audio.Albums._ID,
            Audio.Albums.ALBUM,
            Audio.Albums.ARTIST,
            Audio.Albums.NUMBER_OF_SONGS,
            "(SELECT COUNT(*) FROM audio_meta m JOIN audio_genres_map g ON m._id=g.audio_id"
                    + " WHERE m.album_id=album_info._id AND m.is_music=1 AND g.genre_id=?)"
                    + " AS number_of_songs_for_genre",
            Audio.Albums.FIRST_YEAR,
            Audio.Albums.LAST_YEAR
    };

    /**
     * Not final: setActivity replaces it, and every bind reads the current activity's art cache,
     * art size and flags.
     */
    GenreAlbumBrowserActivity activity;
    private final AsyncQueryHandler queryHandler;
    private final SkinHelper factory;
    private final ExpandableListItemViewIds viewIds;
    private final String unknownGenreName;
    private final String unknownAlbumName;
    private final String unknownArtistName;
    private final String alphabet;
    private final Drawable playingIndicator;
    private final Drawable groupIndicator;
    private final Drawable groupExpandedIndicator;

    private CursorAlphabetIndexer indexer;
    private int idColumn;
    private int nameColumn;
    /**
     * Filter of the last genre query; an identical filter later returns the current cursor instead
     * of querying again.
     */
    private String lastFilter;
    /**
     * Tells "no query yet" apart from "last filter was null", since lastFilter is null in both
     * cases.
     */
    private boolean filterApplied;

    GenreAlbumAdapter(Context context, PlayerProSettings settings, SkinHelper factory,
            GenreAlbumBrowserActivity activity, String[] groupFrom, int[] groupTo, String[] childFrom,
            int[] childTo) {
        // Starts with no group cursor; genre data arrives later through changeCursor.
        super(context, null, R.layout.track_list_item_group, groupFrom, groupTo,
                R.layout.track_list_item_child, childFrom, childTo);
        this.activity = activity;
        this.factory = factory;
        queryHandler = new GenreAlbumQueryHandler(this, context.getContentResolver());
        viewIds = factory.getListItemViews();
        unknownGenreName = context.getString(R.string.unknown_genre_name);
        unknownAlbumName = context.getString(R.string.unknown_album_name);
        unknownArtistName = context.getString(R.string.unknown_artist_name);
        alphabet = context.getString(R.string.fast_scroll_alphabet);
        playingIndicator = factory.getPlayingListIcon();
        groupIndicator = factory.getGroupIndicator();
        groupExpandedIndicator = factory.getGroupExpandedIndicator();
    }

    AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    void setActivity(GenreAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    /** The albums with music of the genre (in the music folder when it is in use). */
    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        String genreId = groupCursor.getString(idColumn);
        String folder = activity.musicRootPath;
        // With folder F the arguments are {id, "F/%", id}: the projection subquery, the LIKE on
        // the track path, then genre_id. Without a folder they are {id, id}.
        return MusicUtils.query(activity, Audio.Albums.EXTERNAL_CONTENT_URI, childProjection,
                Audio.Albums._ID + " IN (SELECT album_id FROM audio_meta WHERE is_music=1"
                        + (folder != null ? " AND _data LIKE ?" : "")
                        + " AND _id IN (SELECT audio_id FROM audio_genres_map WHERE genre_id=?))",
                folder != null ? new String[] { genreId, folder + "/%", genreId } : new String[] { genreId, genreId },
                Audio.Albums.DEFAULT_SORT_ORDER);
    }

    private AlbumHolder holder(View view, int iconId) {
        AlbumHolder holder = new AlbumHolder();
        holder.titleText = (TextView) view.findViewById(viewIds.firstLineId);
        holder.artistText = (TextView) view.findViewById(viewIds.secondLineId);
        holder.playIcon = (ImageView) view.findViewById(viewIds.playIndicatorId);
        holder.albumArt = (ImageView) view.findViewById(viewIds.indicatorExpandableId);
        holder.icon = (ImageView) view.findViewById(iconId);
        view.setTag(holder);
        return holder;
    }

    @Override
    public View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        View view = factory.createTrackListGroup(parent);
        // Genre rows show only a name, so the second text line is hidden.
        holder(view, viewIds.iconId).artistText.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        AlbumHolder holder = (AlbumHolder) view.getTag();
        String name = cursor.getString(nameColumn);
        // Unknown genres get the localized placeholder name and never ask for art.
        boolean unknown = MusicUtils.isUnknown(name);
        holder.titleText.setText(unknown ? unknownGenreName : name);
        holder.genreId = cursor.getLong(idColumn);
        // In group rows this view holds the expand indicator; a skin's layout may lack it, hence
        // the null check.
        if (holder.albumArt != null) {
            holder.albumArt.setImageDrawable(isExpanded ? groupExpandedIndicator : groupIndicator);
        }
        // Cleared first, so a recycled row does not keep another genre's picture while the new one
        // loads.
        holder.icon.setImageDrawable(null);
        // Short-circuits for unknown genres, leaving hasGenreArt false without calling
        // showGenreArt.
        holder.hasGenreArt = !unknown && MusicUtils.showGenreArt(activity, activity.albumArtCache,
                holder.icon, activity.artSize, holder.genreId, name, activity.showAlbumArt);
    }

    @Override
    public View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        View view = factory.createTrackListChild(parent);
        holder(view, viewIds.iconChildId);
        return view;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        AlbumHolder holder = (AlbumHolder) view.getTag();
        String album = cursor.getString(cursor.getColumnIndexOrThrow(Audio.Albums.ALBUM));
        String artist = cursor.getString(cursor.getColumnIndexOrThrow(Audio.Albums.ARTIST));
        boolean unknown = MusicUtils.isUnknown(album);
        holder.titleText.setText(unknown ? unknownAlbumName : album);
        holder.artistText.setText(MusicUtils.isUnknown(artist) ? unknownArtistName : artist);
        holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(Audio.Albums._ID));
        // The playing indicator appears only on the album whose id equals the current album id.
        holder.playIcon.setImageDrawable(
                MusicUtils.getCurrentAlbumId() == holder.albumId ? playingIndicator : null);
        // Default art goes in first, so a recycled child row never keeps the previous album's
        // picture.
        holder.icon.setImageDrawable(activity.defaultArt);
        holder.hasAlbumArt = !unknown && MusicUtils.showAlbumArt(activity, activity.albumArtCache,
                holder.icon, activity.artSize, cursor, holder.albumId, activity.useGenreArt);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Once the activity is finishing, an incoming cursor is closed and treated as null, so no
        // new data is bound.
        if (activity.isFinishing() && cursor != null) {
            cursor.close();
            cursor = null;
        }
        // Returns early for the same cursor, including null when none is held, skipping column
        // lookup and the base class update.
        if (cursor == activity.genreCursor) {
            return;
        }
        activity.genreCursor = cursor;
        if (cursor != null) {
            // Column indexes are re-read from every new cursor, because bindGroupView and
            // getChildrenCursor depend on them.
            idColumn = cursor.getColumnIndexOrThrow(Audio.Genres._ID);
            nameColumn = cursor.getColumnIndexOrThrow(Audio.Genres.NAME);
            // The indexer is built once, from the first cursor, and afterwards only repointed.
            if (indexer != null) {
                indexer.setCursor(cursor);
            } else {
                indexer = new CursorAlphabetIndexer(cursor, nameColumn, alphabet);
            }
        }
        super.changeCursor(cursor);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        String filter = constraint != null ? constraint.toString() : null;
        // Example: filtering "ro" twice in a row returns getCursor() the second time. The very
        // first call always queries, even with a null filter, because filterApplied is still
        // false.
        if (filterApplied && (filter == null ? lastFilter == null : filter.equals(lastFilter))) {
            return getCursor();
        }
        lastFilter = filter;
        filterApplied = true;
        return activity.queryGenres(null, filter);
    }

    @Override
    public int getPositionForSection(int section) {
        // Before any cursor arrives the indexer is null, so every section maps to position 0 and
        // back.
        return indexer != null ? indexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return indexer != null ? indexer.getSectionForPosition(position) : 0;
    }

    @Override
    public Object[] getSections() {
        Object[] sections = indexer != null ? indexer.getSections() : null;
        // Falls back to a single blank section, so callers never receive null sections.
        return sections != null ? sections : new String[] { " " };
    }
}
