/*
 * Binds rows of a MediaStore album cursor into grid cells with a title, artwork and a now-playing
 * marker, and offers alphabet sections for fast scrolling. Artwork comes from ArtworkCache by
 * album id. When none is available, an ALBUM_ART_UPDATE intent with the album's details goes out
 * through the activity's intent sender. Filter queries run through the activity's queryAlbums, and
 * each new cursor also reaches the activity's art prefetcher. The adapter shares the current
 * cursor, default art, grid item size and internet flag with its activity.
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

import com.lorvirel.playerprolegacy.CursorAlphabetIndexer;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;
import com.lorvirel.playerprolegacy.artwork.DrawableResult;
import com.lorvirel.playerprolegacy.skin.ListItemViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

final class AlbumGridAdapter extends SimpleCursorAdapter implements SectionIndexer {

    /**
     * Together with filterApplied, this lets runQueryOnBackgroundThread reuse the current cursor
     * for a repeated constraint.
     */
    private String lastFilter = null;
    private boolean filterApplied = false;
    AlbumGridBrowserActivity activity;
    private AsyncQueryHandler queryHandler;
    private final SkinHelper viewFactory;
    private int artworkSize;
    private final String unknownAlbumName;
    private final String fastScrollAlphabet;
    private final Drawable placeholderDrawable;
    private final ListItemViewIds viewIds;

    private int idColumnIndex;
    private int albumColumnIndex;
    private int artistColumnIndex;
    private int numSongsColumnIndex;
    private int minYearColumnIndex;
    private int maxYearColumnIndex;

    /**
     * Exists only if sections were enabled when a cursor arrived; otherwise section lookups fall
     * back to 0.
     */
    private CursorAlphabetIndexer sectionIndexer;
    private boolean sectionsEnabled;


    public AlbumGridAdapter(Context context, SkinHelper viewFactory,
                     AlbumGridBrowserActivity currentactivity,
                     Cursor cursor, String[] from, int[] to) {
        super(context, R.layout.grid_item_common_default, cursor, from, to);
        activity = currentactivity;
        queryHandler = new AlbumQueryHandler(this, context.getContentResolver());
        this.viewFactory = viewFactory;
        unknownAlbumName = context.getString(R.string.unknown_album_name);
        fastScrollAlphabet = context.getString(R.string.fast_scroll_alphabet);
        placeholderDrawable = viewFactory.getPlayingListIcon();
        viewIds = viewFactory.getGridItemViews();
        artworkSize = ArtworkHelper2.getGridColumnWidth(context);
        // sectionsEnabled is still false here, so no indexer exists until a cursor is set after
        // setSectionsEnabled(true).
        updateColumnIndices(cursor);
    }

    /**
     * Caches column positions for bindView; getColumnIndexOrThrow throws if the cursor lacks any
     * of the album columns. A null cursor keeps the old indices and indexer.
     */
    private void updateColumnIndices(Cursor cursor) {
        if (cursor != null) {
            idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
            albumColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
            artistColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
            numSongsColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
            minYearColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.FIRST_YEAR);
            maxYearColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.LAST_YEAR);

            // An existing indexer is pointed at the new cursor rather than rebuilt, and it is
            // dropped when sections are off.
            if (sectionsEnabled) {
                if (sectionIndexer != null) {
                    sectionIndexer.setCursor(cursor);
                } else {
                    sectionIndexer = new CursorAlphabetIndexer(cursor, albumColumnIndex,
                            fastScrollAlphabet);
                }
            } else {
                sectionIndexer = null;
            }
        }
    }

    public final AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    public final void setActivity(AlbumGridBrowserActivity newactivity) {
        activity = newactivity;
    }

    /**
     * Takes effect only on the next cursor change, since only updateColumnIndices reads this flag.
     */
    public final void setSectionsEnabled(boolean sectionsEnabled) {
        this.sectionsEnabled = sectionsEnabled;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        AlbumViewHolder holder = (AlbumViewHolder) view.getTag();
        String albumName = cursor.getString(albumColumnIndex);
        // Unknown albums show the localized unknown name and the default art, and never trigger an
        // art request.
        boolean unknown = MusicUtils.isUnknown(albumName);
        String displayedAlbumName;
        if (unknown) {
            displayedAlbumName = unknownAlbumName;
        } else {
            displayedAlbumName = albumName;
        }
        holder.titleText.setText(displayedAlbumName);

        long id = cursor.getLong(idColumnIndex);
        holder.albumId = id;
        if (!unknown) {
            boolean usedDefault = false;
            DrawableResult artwork =
                    ArtworkCache.getIdDrawable(context, id,
                            activity.gridItemSize, activity.gridItemSize);
            // The drawable is set even when it is null, which clears art left in a recycled cell.
            holder.playIcon.setImageDrawable(artwork.drawable);

            if (artwork.drawable == null) {
                // No artwork yet: show the default background and possibly ask for an update
                usedDefault = true;
                holder.playIcon.setBackgroundDrawable(activity.defaultArt);
                // Only an empty result flagged fromCache sends the update request; an empty result
                // without that flag just shows the default.
                if (artwork.fromCache) {
                    Intent intent = new Intent();
                    intent.setAction("ALBUM_ART_UPDATE");
                    intent.putExtra("album", albumName);
                    intent.putExtra("artist", cursor.getString(artistColumnIndex));
                    intent.putExtra("numtracks", cursor.getString(numSongsColumnIndex));
                    intent.putExtra("firstyear", cursor.getString(minYearColumnIndex));
                    intent.putExtra("lastyear", cursor.getString(maxYearColumnIndex));
                    intent.putExtra("albumid", id);
                    intent.putExtra("internet", activity.useInternet);
                    activity.intentSender.dispatch(activity, intent);
                }
            }

            // Found artwork clears the background so that a recycled cell does not keep the
            // default art behind it.
            if (!usedDefault) {
                holder.playIcon.setBackgroundDrawable(null);
            }

            holder.checked = true;
        } else {
            holder.playIcon.setBackgroundDrawable(activity.defaultArt);
            holder.playIcon.setImageDrawable(null);
            holder.checked = true;
        }

        // The id is read for unknown albums too, so they also get the now-playing marker.
        if (MusicUtils.getCurrentAlbumId() == id) {
            holder.albumArt.setImageDrawable(placeholderDrawable);
        } else {
            holder.albumArt.setImageDrawable(null);
        }
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        if (activity.isFinishing() && cursor != null) {
            cursor.close();
            cursor = null;
        }

        if (cursor != activity.currentCursor) {
            activity.currentCursor = cursor;
            updateColumnIndices(cursor);
            super.changeCursor(cursor);
        }
    }

    @Override
    public final int getPositionForSection(int sectionIndex) {
        return sectionIndexer != null ? sectionIndexer.getPositionForSection(sectionIndex) : 0;
    }

    @Override
    public final int getSectionForPosition(int position) {
        return sectionIndexer != null ? sectionIndexer.getSectionForPosition(position) : 0;
    }

    @Override
    public final Object[] getSections() {
        Object[] sections;
        if (sectionIndexer != null) {
            sections = sectionIndexer.getSections();
            // Fast scrolling always gets a non-empty array: a single blank section when there is
            // no indexer or it reports none.
            if (sections == null) {
                sections = new String[]{" "};
            }
        } else {
            sections = new String[]{" "};
        }
        return sections;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Each cell is sized to a square of the grid column width, and its title width is limited
        // to the activity's grid item size.
        View view = viewFactory.createGridItem(parent);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = artworkSize;
        layoutParams.height = artworkSize;

        // The holder is kept in the view's tag, where bindView reads it back.
        AlbumViewHolder holder = new AlbumViewHolder((byte) 0);
        holder.titleText = (TextView) view.findViewById(viewIds.firstLineId);
        holder.titleText.setWidth(activity.gridItemSize);

        holder.albumArt = (ImageView) view.findViewById(viewIds.playIndicatorId);
        holder.playIcon = (ImageView) view.findViewById(viewIds.iconId);
        view.setTag(holder);
        return view;
    }

    @Override
    public final Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor;
        String query = constraint != null ? constraint.toString() : null;
        // Reuse happens only after a first query and when the constraint equals the last one, both
        // null included; e.g. filtering "ab" twice returns the existing cursor the second time
        // without a new query.
        if (filterApplied
                && ((query == null && lastFilter == null)
                || (query != null && query.equals(lastFilter)))) {
            cursor = getCursor();
        } else {
            cursor = AlbumGridBrowserActivity.queryAlbums(activity, null, query);
            lastFilter = query;
            filterApplied = true;
            // The new cursor is handed to the art prefetcher before it is returned to the filter.
            activity.artLoader.setCursor(cursor);
        }

        return cursor;
    }
}
