/*
 * Cursor adapter for the artist grid: each cell shows the artist name, a marker when that artist
 * is the current one, and artwork looked up in ArtworkCache. Cursors arrive through changeCursor,
 * which mirrors them into activity.cursor and re-reads the column indices and the optional
 * alphabet indexer. Async queries go through ArtistQueryHandler, which hands results to the
 * activity, while filtering runs queryArtists on a background thread and skips the query when the
 * filter text is unchanged.
 */
package com.lorvirel.playerprolegacy.artist;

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
import com.lorvirel.playerprolegacy.ViewHolder;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;
import com.lorvirel.playerprolegacy.artwork.DrawableResult;
import com.lorvirel.playerprolegacy.skin.ListItemViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

final class ArtistGridAdapter extends SimpleCursorAdapter implements SectionIndexer {

    private AsyncQueryHandler queryHandler;
    ArtistGridBrowserActivity activity;
    private final SkinHelper itemFactory;

    private final String unknownArtistName;
    private final Drawable placeholderArt;
    private int artSize;

    private int artistIdColumn;
    private int artistColumn;

    private CursorAlphabetIndexer indexer;
    private boolean sectionsEnabled;
    private final String alphabet;
    private String lastFilter;
    private boolean filterApplied;

    private final ListItemViewIds layoutConfig;

    public ArtistGridAdapter(Context context, SkinHelper itemFactory, ArtistGridBrowserActivity activity, String[] dataFrom, int[] viewsTo) {
        super(context, com.lorvirel.playerprolegacy.R.layout.grid_item_common_default, null, dataFrom, viewsTo);
        this.activity = activity;
        queryHandler = new ArtistQueryHandler(this, context.getContentResolver());
        this.itemFactory = itemFactory;

        unknownArtistName = context.getString(R.string.unknown_artist_name);
        alphabet = context.getString(R.string.fast_scroll_alphabet);
        placeholderArt = itemFactory.getPlayingListIcon();
        layoutConfig = itemFactory.getGridItemViews();

        artSize = ArtworkHelper2.getGridColumnWidth(context);

        bindCursor(null);
    }

    /**
     * A null cursor leaves the previous column indices and indexer in place. With sections
     * enabled, an existing indexer is pointed at the new cursor rather than rebuilt; with them
     * disabled it is dropped, so section lookups fall back to 0. getColumnIndexOrThrow throws if
     * the cursor lacks the _ID or ARTIST column.
     */
    private void bindCursor(Cursor cursor) {
        if (cursor != null) {
            String path = activity.folderPath;
            artistIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            if (sectionsEnabled) {
                if (indexer != null) {
                    indexer.setCursor(cursor);
                } else {
                    indexer = new CursorAlphabetIndexer(cursor, artistColumn, alphabet);
                }
            } else {
                indexer = null;
            }
        }
    }

    public final AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    public final void setActivity(ArtistGridBrowserActivity activity) {
        this.activity = activity;
    }

    /**
     * Takes effect only at the next cursor change, when bindCursor creates or drops the indexer.
     */
    public final void setSectionsEnabled(boolean enabled) {
        sectionsEnabled = enabled;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder)view.getTag();
        String name = cursor.getString(artistColumn);
        boolean emptyArtistTag = MusicUtils.isUnknown(name);
        String text = emptyArtistTag ? unknownArtistName : name;
        holder.titleText.setText(text);

        // albumArt serves as a now-playing marker: it shows placeholderArt only on the row whose
        // id matches the current artist, and is cleared otherwise because views are recycled.
        long currentId = MusicUtils.getCurrentArtistId();
        long id = cursor.getLong(artistIdColumn);
        if (currentId == id) {
            holder.albumArt.setImageDrawable(placeholderArt);
        } else {
            holder.albumArt.setImageDrawable(null);
        }

        // Safe to cast because newView always creates an ArtistGridViewHolder for this adapter.
        ArtistGridViewHolder artistHolder = (ArtistGridViewHolder) holder;
        artistHolder.artistId = id;

        // Unknown artists and disabled artist art get the default background and no image;
        // holder.checked is still set before returning.
        if (emptyArtistTag || !activity.showArtistArt) {
            // artist art not supported for this item / disabled
            holder.playIcon.setBackgroundDrawable(activity.defaultArtDrawable);
            holder.playIcon.setImageDrawable(null);
            holder.checked = true;
            return;
        }

        // get artwork from the artist art cache.
        DrawableResult cachedArtwork = ArtworkCache.getLargeDrawable(context, Long.valueOf(artistHolder.artistId),
                name, activity.artSize, activity.artSize);

        // See if the artwork cache found something.
        holder.playIcon.setImageDrawable(cachedArtwork.drawable);
        // On a cache miss the default art shows as background; the update intent is sent only when
        // the result reports fromCache and preloading is enabled.
        if (cachedArtwork.drawable == null) {
            // nothing in the cache, show the default art.
            holder.playIcon.setBackgroundDrawable(activity.defaultArtDrawable);
            if (cachedArtwork.fromCache && activity.preloadEnabled) {
                // fetch the missing artist art.
                Intent notifyIntent = new Intent();
                notifyIntent.setAction("ARTIST_ART_UPDATE");
                notifyIntent.putExtra("artist", name);
                notifyIntent.putExtra("artistid", artistHolder.artistId);
                activity.artLoader.dispatch(activity, notifyIntent);

            }
        } else {
            // On a hit the default background is removed so it does not show behind the artwork.
            holder.playIcon.setBackgroundDrawable(null);
        }

        holder.checked = true;
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // A cursor arriving while the activity is finishing is closed at once and replaced by
        // null, so the adapter is emptied instead of holding it.
        if (activity.isFinishing() && cursor != null) {
            cursor.close();
            cursor = null;
        }
        // Passing the cursor already held does nothing, so it is neither rebound nor closed by
        // super.changeCursor, which closes the cursor it replaces.
        if (cursor != activity.cursor) {
            activity.cursor = cursor;
            bindCursor(cursor);
            super.changeCursor(cursor);
        }
    }

    @Override
    public final int getPositionForSection(int section) {
        return indexer != null ? indexer.getPositionForSection(section) : 0;
    }

    @Override
    public final int getSectionForPosition(int position) {
        return indexer != null ? indexer.getSectionForPosition(position) : 0;
    }

    @Override
    public final Object[] getSections() {
        // Without an indexer, or when it yields no sections, a single blank section keeps the
        // fast-scroll index non-empty.
        if (indexer != null) {
            Object[] sections = indexer.getSections();
            if (sections != null) {
                return sections;
            }
        }
        return new String[] { " " };
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = itemFactory.createGridItem(parent);

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The cell is squared to the grid column width measured in the constructor, while the
        // title width uses activity.artSize.
        lp.width = artSize;
        lp.height = artSize;

        ViewHolder holder = new ArtistGridViewHolder();
        holder.titleText = (TextView) view.findViewById(layoutConfig.firstLineId);
        holder.titleText.setWidth(activity.artSize);
        holder.albumArt = (ImageView) view.findViewById(layoutConfig.playIndicatorId);
        holder.playIcon = (ImageView)view.findViewById(layoutConfig.iconId);
        view.setTag(holder);
        return view;
    }

    @Override
    public final Cursor runQueryOnBackgroundThread(CharSequence query) {
        String filter = query != null ? query.toString() : null;
        // The current cursor is reused when the filter equals the last queried one, two nulls
        // counting as equal; e.g. filtering "ab" twice runs one query. filterApplied starts false,
        // so the first call always queries, and each new cursor also goes to the activity's art
        // preloader when one exists.
        if (filterApplied && (filter == null && lastFilter == null ||
                filter != null && filter.equals(lastFilter))) {
            return getCursor();
        } else {
            Cursor cursor = activity.queryArtists(null, filter);
            lastFilter = filter;
            filterApplied = true;
            if (activity.artPreloader != null) {
                activity.artPreloader.loadCursor(cursor);
            }
            return cursor;
        }
    }

}
