/*
 * This expandable cursor adapter drives the genre-artist list. The activity supplies the genre
 * cursor through changeCursor, and getChildrenCursor builds a separate child cursor for each
 * expanded genre. Each view carries a GenreArtistViewHolder tag that the bind methods reuse. The
 * adapter reads much of its state from the activity it points to, such as the folder path, art
 * loader, image size, flags and current cursor, so setActivity must be called whenever a new
 * activity takes it over. Filtering goes through runQueryOnBackgroundThread, and an alphabet
 * indexer over the genre names supports fast scrolling.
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
 * Groups of the genre-artist list are the genres (picture, name), children the artists with music
 * in the genre (picture, name, playing indicator), with their number of albums in the genre, in
 * the order of the genre pages' artist sort. Missing pictures are asked of the art service as the
 * settings say.
 */
final class GenreArtistListAdapter extends SimpleCursorTreeAdapter implements SectionIndexer {

    /**
     * ARTIST_ID is aliased to _ID so bindChildView can read the artist id under the standard _ID
     * name; ALBUM_ID is fetched as well.
     */
    private static final String[] trackProjection = new String[] {
            Audio.Media.ARTIST_ID + " AS " + Audio.Artists._ID,
            Audio.Media.ARTIST,
            Audio.Media.ALBUM_ID
    };

    /**
     * This field is not final because setActivity replaces it and GenreArtistQueryHandler reads it
     * when a query completes.
     */
    GenreArtistBrowserActivity activity;
    private final PlayerProSettings settings;
    private final AsyncQueryHandler queryHandler;
    private final SkinHelper factory;
    private final ExpandableListItemViewIds viewIds;
    private final String unknownGenreName;
    private final String unknownArtistName;
    private final String alphabet;
    private final Drawable playingIndicator;
    private final Drawable groupIndicator;
    private final Drawable groupExpandedIndicator;

    /**
     * The indexer is created from the first non-null cursor and then pointed at each later one, so
     * the section set stays in place across cursor swaps.
     */
    private CursorAlphabetIndexer indexer;
    /**
     * These column positions in the genre cursor are recomputed in changeCursor for each new
     * cursor; the group binding and getChildrenCursor read them.
     */
    private int idColumn;
    private int nameColumn;
    /**
     * The last filter text and whether any filter has run yet; together they let a repeated,
     * identical filter reuse the current cursor.
     */
    private String lastFilter;
    private boolean filterApplied;

    GenreArtistListAdapter(Context context, PlayerProSettings settings, SkinHelper factory,
            GenreArtistBrowserActivity activity, String[] groupFrom, int[] groupTo, String[] childFrom,
            int[] childTo) {
        // The adapter starts with a null group cursor, so no groups appear until changeCursor
        // receives the genre query's result.
        super(context, null, R.layout.track_list_item_group, groupFrom, groupTo,
                R.layout.track_list_item_child, childFrom, childTo);
        this.activity = activity;
        this.settings = settings;
        this.factory = factory;
        // Async genre queries finish in GenreArtistQueryHandler, which goes back through this
        // adapter's activity field.
        queryHandler = new GenreArtistQueryHandler(this, context.getContentResolver());
        viewIds = factory.getListItemViews();
        unknownGenreName = context.getString(R.string.unknown_genre_name);
        unknownArtistName = context.getString(R.string.unknown_artist_name);
        alphabet = context.getString(R.string.fast_scroll_alphabet);
        playingIndicator = factory.getPlayingListIcon();
        groupIndicator = factory.getGroupIndicator();
        groupExpandedIndicator = factory.getGroupExpandedIndicator();
    }

    AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    /**
     * Called when a new activity instance takes over this adapter, so the bind code and the query
     * callbacks use the live activity.
     */
    void setActivity(GenreArtistBrowserActivity activity) {
        this.activity = activity;
    }

    /** The artists with music of the genre (in the music folder when it is in use), one row each. */
    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // The id is read as a string because it is parsed for the members URI and also passed
        // unchanged to sortArtistCursor.
        String genreId = groupCursor.getString(idColumn);
        String folder = activity.folderPath;
        // Queries the genre's member tracks on external storage, music only, ordered by artist key
        // and then album key. When a folder is set, a LIKE on the file path limits the tracks to
        // that folder and the folders below it; for example, a folder of /music gives the argument
        // /music/%.
        Cursor tracks = MusicUtils.query(activity, Audio.Genres.Members.getContentUri("external",
                Long.parseLong(genreId)), trackProjection,
                Audio.Media.IS_MUSIC + "=1" + (folder != null ? " AND " + Audio.Media.DATA + " LIKE ?" : ""),
                folder != null ? new String[] { folder + "/%" } : null,
                Audio.Media.ARTIST_KEY + "," + Audio.Media.ALBUM_KEY);
        // A failed query returns null, which the tree adapter treats as a genre with no children.
        return tracks != null ? MusicUtils.sortArtistCursor(settings, genreId, tracks) : null;
    }

    /**
     * Builds the holder used by both group and child rows; only the id of the icon view differs
     * between them.
     */
    private GenreArtistViewHolder holder(View view, int iconId) {
        GenreArtistViewHolder holder = new GenreArtistViewHolder();
        holder.titleText = (TextView) view.findViewById(viewIds.firstLineId);
        holder.artistText = (TextView) view.findViewById(viewIds.secondLineId);
        holder.playIcon = (ImageView) view.findViewById(viewIds.playIndicatorId);
        holder.albumArt = (ImageView) view.findViewById(viewIds.indicatorExpandableId);
        holder.icon = (ImageView) view.findViewById(iconId);
        // The second text line is hidden for both kinds of row, so only the name shows.
        holder.artistText.setVisibility(View.GONE);
        view.setTag(holder);
        return holder;
    }

    @Override
    public View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        // The holder is attached as the view's tag here; the bind methods assume the tag is
        // present and cast it.
        View view = factory.createTrackListGroup(parent);
        holder(view, viewIds.iconId);
        return view;
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        GenreArtistViewHolder holder = (GenreArtistViewHolder) view.getTag();
        String name = cursor.getString(nameColumn);
        boolean unknown = MusicUtils.isUnknown(name);
        holder.titleText.setText(unknown ? unknownGenreName : name);
        holder.genreId = cursor.getLong(idColumn);
        // The expand indicator may be missing from the skin's layout; when it exists, it shows the
        // expanded or collapsed drawable for the group's state.
        if (holder.albumArt != null) {
            holder.albumArt.setImageDrawable(isExpanded ? groupExpandedIndicator : groupIndicator);
        }
        // The icon is cleared first so a reused view does not keep another genre's picture.
        holder.icon.setImageDrawable(null);
        // Art is never requested for an unknown genre; otherwise showGenreArt decides, taking the
        // showImages flag into account, and its result is stored as hasGenreArt.
        holder.hasGenreArt = !unknown && MusicUtils.showGenreArt(activity, activity.artworkLoader,
                holder.icon, activity.defaultImageSize, holder.genreId, name, activity.showImages);
    }

    @Override
    public View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        View view = factory.createTrackListChild(parent);
        holder(view, viewIds.iconChildId);
        return view;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        GenreArtistViewHolder holder = (GenreArtistViewHolder) view.getTag();
        // Child columns are looked up by name on each bind and throw if missing; _ID is the
        // aliased ARTIST_ID from the projection above.
        String name = cursor.getString(cursor.getColumnIndexOrThrow(Audio.Artists.ARTIST));
        boolean unknown = MusicUtils.isUnknown(name);
        holder.titleText.setText(unknown ? unknownArtistName : name);
        holder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow(Audio.Artists._ID));
        // Only the artist whose id equals the current artist id gets the playing indicator; every
        // other row is set to null, so a reused view loses a stale indicator.
        holder.playIcon.setImageDrawable(
                MusicUtils.getCurrentArtistId() == holder.artistId ? playingIndicator : null);
        // The default art is set first, and showArtistArt can replace it when art is allowed.
        holder.icon.setImageDrawable(activity.defaultArt);
        // Art is requested only for known artists and only while the activity's artistArtEnabled
        // flag is set.
        holder.hasArtistArt = !unknown && activity.artistArtEnabled && MusicUtils.showArtistArt(activity,
                activity.artworkLoader, holder.icon, activity.defaultImageSize, holder.artistId, name, true);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Once the activity is finishing, an incoming cursor is closed and treated as null, so the
        // list is emptied instead of showing it.
        if (activity.isFinishing() && cursor != null) {
            cursor.close();
            cursor = null;
        }
        // If the cursor is the same as the one stored on the activity, the method returns early
        // and redoes neither the columns nor the indexer.
        if (cursor == activity.cursor) {
            return;
        }
        // The current genre cursor is kept on the activity, and the next call compares against it.
        activity.cursor = cursor;
        if (cursor != null) {
            // getColumnIndexOrThrow raises IllegalArgumentException if the cursor has no _ID or
            // NAME column.
            idColumn = cursor.getColumnIndexOrThrow(Audio.Genres._ID);
            nameColumn = cursor.getColumnIndexOrThrow(Audio.Genres.NAME);
            if (indexer != null) {
                indexer.setCursor(cursor);
            } else {
                indexer = new CursorAlphabetIndexer(cursor, nameColumn, alphabet);
            }
        }
        // The superclass call comes last, after the column positions and the indexer are ready for
        // the new cursor.
        super.changeCursor(cursor);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        String filter = constraint != null ? constraint.toString() : null;
        // If the filter matches the last one run, with two nulls counting as a match, the current
        // cursor is returned without a new query; the first call always queries because
        // filterApplied starts out false.
        if (filterApplied && (filter == null ? lastFilter == null : filter.equals(lastFilter))) {
            return getCursor();
        }
        lastFilter = filter;
        filterApplied = true;
        // No query handler is passed, so the genre cursor is returned directly on this background
        // thread.
        return GenreArtistBrowserActivity.runGenreQuery(activity, null, filter);
    }

    @Override
    public int getPositionForSection(int section) {
        // Until a cursor has arrived there is no indexer, so section lookups return 0.
        return indexer != null ? indexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return indexer != null ? indexer.getSectionForPosition(position) : 0;
    }

    @Override
    public Object[] getSections() {
        Object[] sections = indexer != null ? indexer.getSections() : null;
        // With no indexer, or no sections from it, the method returns a single blank section, so
        // callers never receive a null array.
        return sections != null ? sections : new String[] { " " };
    }
}
