/*
 * Binds genre cursors to list rows that the skin builds, fills each row's name and picture, and
 * gives the list fast-scroll sections through a CursorAlphabetIndexer. Every cursor, including
 * those from the filter path, comes in through changeCursor. That method records the id and name
 * columns that bindView reads and keeps the activity's cursor field in step with the adapter's.
 * The activity reference can be replaced with setActivity, so each read of activity goes to
 * whichever screen currently owns the adapter.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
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
 * Rows of the genre list: name and picture (the default art behind a missing one), with
 * fast-scroll sections. A missing picture is asked of the art service when the settings fetch
 * genre pictures.
 */
final class GenreCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {

    /**
     * Not final: setActivity points it at a new screen, and the query handler reads it each time a
     * query completes.
     */
    GenreBrowserActivity activity;
    private final AsyncQueryHandler queryHandler;
    private final SkinHelper factory;
    private final ExpandableListItemViewIds viewIds;
    private final String unknownGenreName;
    private final String alphabet;

    /**
     * Built on the first non-null cursor and afterwards only handed later cursors.
     */
    private CursorAlphabetIndexer indexer;
    /**
     * Both indexes are set in changeCursor for each new cursor, and bindView relies on that having
     * happened first.
     */
    private int idColumn;
    private int nameColumn;
    /**
     * filterApplied tells an applied null filter apart from no filter query yet, since both leave
     * lastFilter null.
     */
    private String lastFilter;
    private boolean filterApplied;

    GenreCursorAdapter(Context context, SkinHelper factory, GenreBrowserActivity activity, String[] from, int[] to) {
        // The adapter starts without a cursor, and newView builds rows through the skin rather
        // than from this layout id.
        super(context, R.layout.track_list_item_default, null, from, to);
        this.activity = activity;
        this.factory = factory;
        // The handler holds this adapter rather than the activity, so each result reaches the
        // activity that is set when the query finishes.
        queryHandler = new GenreListQueryHandler(this, context.getContentResolver());
        viewIds = factory.getListItemViews();
        unknownGenreName = context.getString(R.string.unknown_genre_name);
        alphabet = context.getString(R.string.fast_scroll_alphabet);
    }

    AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    void setActivity(GenreBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = factory.createTrackListItem(parent);
        GenreViewHolder holder = new GenreViewHolder();
        holder.titleText = (TextView) view.findViewById(viewIds.firstLineId);
        holder.artistText = (TextView) view.findViewById(viewIds.secondLineId);
        // The play-indicator slot is stored as albumArt, and the icon also serves as playIcon.
        holder.albumArt = (ImageView) view.findViewById(viewIds.playIndicatorId);
        holder.icon = (ImageView) view.findViewById(viewIds.iconId);
        holder.playIcon = holder.icon;
        // Genre rows show one line, so the second line is hidden once, when the row is created.
        holder.artistText.setVisibility(View.GONE);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        GenreViewHolder holder = (GenreViewHolder) view.getTag();
        String name = cursor.getString(nameColumn);
        boolean unknown = MusicUtils.isUnknown(name);
        holder.titleText.setText(unknown ? unknownGenreName : name);
        holder.genreId = cursor.getLong(idColumn);

        // Cleared first so a recycled row never keeps the previous genre's picture.
        holder.icon.setImageDrawable(null);
        // Unknown genres never ask for art. Otherwise showGenreArt reports whether it set a
        // picture, and the default art goes behind the icon only when it did not.
        boolean hasArt = !unknown && MusicUtils.showGenreArt(activity, activity.artworkConnection,
                holder.icon, activity.artSize, holder.genreId, name, activity.artMode);
        holder.icon.setBackgroundDrawable(hasArt ? null : activity.defaultArt);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // A cursor that arrives after the screen has begun finishing is closed at once and then
        // handled as null.
        if (activity.isFinishing() && cursor != null) {
            cursor.close();
            cursor = null;
        }
        // The same cursor as before: nothing is recomputed and the superclass is not asked to swap
        // it.
        if (cursor == activity.cursor) {
            return;
        }
        // Set before the superclass swap, so the activity and the adapter point at the same
        // cursor.
        activity.cursor = cursor;
        if (cursor != null) {
            idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
            nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
            // An existing indexer is kept and only given the new cursor.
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
        // A filter equal to the last applied one returns the current cursor, so typing "rock"
        // twice runs one query. The early return in changeCursor then makes the swap do nothing.
        if (filterApplied && (filter == null ? lastFilter == null : filter.equals(lastFilter))) {
            return getCursor();
        }
        // Recorded before the query, so a repeat of this text is skipped next time.
        lastFilter = filter;
        filterApplied = true;
        return activity.queryGenres(null, filter);
    }

    @Override
    public int getPositionForSection(int section) {
        // Without an indexer, every section maps to position 0 and every position to section 0.
        return indexer != null ? indexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return indexer != null ? indexer.getSectionForPosition(position) : 0;
    }

    @Override
    public Object[] getSections() {
        Object[] sections = indexer != null ? indexer.getSections() : null;
        // A one-entry array holding a blank is returned when there is no indexer or it has no
        // sections, so fast scroll always gets a non-empty array.
        return sections != null ? sections : new String[] { " " };
    }
}
