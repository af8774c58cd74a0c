/*
 * Feeds the genre grid from a cursor of genre rows with "_id" and "name" columns. Each cell is
 * built once in newView, sized to the grid column width and tagged with a GenreGridViewHolder.
 * bindView fills in the name and the cached genre picture, and it asks for a fetch when art is
 * missing. Every cursor passes through changeCursor, which keeps the activity's genreCursor, the
 * column indexes and the alphabet indexer in step, and the section methods use that indexer for
 * fast scrolling.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

final class GenreGridAdapter extends SimpleCursorAdapter implements SectionIndexer {

    private final ListItemViewIds viewIds;
    GenreGridBrowserActivity activity;
    private final String unknownGenreName;
    private final String fastScrollAlphabet;
    private final SkinHelper itemFactory;
    private int idColumn;
    private int nameColumn;
    private CursorAlphabetIndexer sectionIndexer;
    /**
     * lastQuery and hasLastQuery remember the last filter run; the flag separates "never run" from
     * "ran with a null filter".
     */
    private String lastQuery = null;
    private boolean hasLastQuery = false;
    private int itemSize;
    private AsyncQueryHandler queryHandler;

    public GenreGridAdapter(Context context, SkinHelper hierFactory, GenreGridBrowserActivity activity, String[] from, int[] to) {
        super(context, R.layout.grid_item_common_default, (Cursor) null, from, to);
        this.activity = activity;
        this.queryHandler = new GenreGridQueryHandler(this, context.getContentResolver());
        this.itemFactory = hierFactory;
        // With a null cursor this changes nothing, so the column indexes stay 0 and there is no
        // indexer until a real cursor arrives.
        this.updateCursor((Cursor)null);
        this.unknownGenreName = context.getString(R.string.unknown_genre_name);
        this.fastScrollAlphabet = context.getString(R.string.fast_scroll_alphabet);
        this.viewIds = hierFactory.getGridItemViews();
        // The same size is used for width and height in newView, so cells are square.
        this.itemSize = ArtworkHelper2.getGridColumnWidth(context);
    }

    /**
     * A null cursor keeps the previous indexes and indexer. The indexer is created on the first
     * real cursor and is then re-pointed rather than rebuilt.
     */
    private void updateCursor(Cursor cursor) {
        if(cursor != null) {
            this.idColumn = cursor.getColumnIndexOrThrow("_id");
            this.nameColumn = cursor.getColumnIndexOrThrow("name");
            if (this.sectionIndexer != null) {
                this.sectionIndexer.setCursor(cursor);
            } else {
                this.sectionIndexer = new CursorAlphabetIndexer(cursor, this.nameColumn, this.fastScrollAlphabet);
            }
        }

    }

    public final AsyncQueryHandler getQueryHandler() {
        return this.queryHandler;
    }

    public final void setActivity(GenreGridBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        GenreGridViewHolder holder = (GenreGridViewHolder)view.getTag();
        String name = cursor.getString(this.nameColumn);
        boolean unknown = MusicUtils.isUnknown(name);
        // Only the displayed text is replaced for unknown names; art lookups below use the raw
        // name.
        String displayName = unknown ? this.unknownGenreName : name;
        holder.titleText.setText(displayName);
        long id = cursor.getLong(this.idColumn);
        holder.itemId = id;
        if(!unknown) {
            // The picture is requested at the activity's artSize in both dimensions.
            DrawableResult art = ArtworkCache.getFolderDrawable(context, Long.valueOf(id), name, this.activity.artSize, this.activity.artSize);
            holder.playIcon.setImageDrawable(art.drawable);
            if(art.drawable == null) {
                holder.playIcon.setBackgroundDrawable(this.activity.defaultArt);
                // A fetch is sent only when the lookup result has fromCache set and the activity
                // has art enabled; otherwise the default art simply stays.
                if (art.fromCache && this.activity.artEnabled) {
                    // Ask for the missing genre art to be fetched
                    Intent intent = new Intent();
                    intent.setAction("GENRE_ART_UPDATE");
                    intent.putExtra("genre", name);
                    intent.putExtra("genreid", id);
                    this.activity.artRegistry.dispatch(this.activity, intent);
                }
            } else {
                holder.playIcon.setBackgroundDrawable(null);
            }

            holder.checked = true;
        } else {
            // Unknown genres never trigger a lookup or fetch; they always show the default art
            // with no image.
            holder.playIcon.setBackgroundDrawable(this.activity.defaultArt);
            holder.playIcon.setImageDrawable(null);
            holder.checked = true;
        }

    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // Once the activity is finishing, an incoming cursor is closed and treated as null, so the
        // grid ends up empty.
        if(this.activity.isFinishing() && cursor != null) {
            cursor.close();
            cursor = null;
        }
        // A cursor identical to the activity's current one is ignored, so a repeated delivery does
        // not rebind. CursorAdapter's changeCursor closes the old cursor.
        if(cursor != this.activity.genreCursor) {
            this.activity.genreCursor = cursor;
            this.updateCursor(cursor);
            super.changeCursor(cursor);
        }
    }

    @Override
    public final int getPositionForSection(int section) {
        // Before any cursor has been seen, every section maps to position 0, and the reverse
        // mapping below gives section 0.
        return this.sectionIndexer != null ? this.sectionIndexer.getPositionForSection(section) : 0;
    }

    @Override
    public final int getSectionForPosition(int position) {
        return this.sectionIndexer != null ? this.sectionIndexer.getSectionForPosition(position) : 0;
    }

    @Override
    public final Object[] getSections() {
        Object[] sections = this.sectionIndexer != null ? this.sectionIndexer.getSections() : null;
        // Never returns null: with no indexer or no sections, an empty array is returned.
        return sections == null?new String[0]:sections;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = this.itemFactory.createGridItem(parent);
        // The skin's grid item must come with layout params, which are overwritten to the square
        // cell size.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = this.itemSize;
        lp.height = this.itemSize;
        // bindView draws art into playIcon, the view found by the skin's iconId, and the title is
        // limited to the art width.
        GenreGridViewHolder holder = new GenreGridViewHolder((byte)0);
        holder.titleText = (TextView)view.findViewById(this.viewIds.firstLineId);
        holder.titleText.setWidth(this.activity.artSize);
        holder.albumArt = (ImageView)view.findViewById(this.viewIds.playIndicatorId);
        holder.playIcon = (ImageView)view.findViewById(this.viewIds.iconId);
        view.setTag(holder);
        return view;
    }

    @Override
    public final Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        String query = constraint == null ? null : constraint.toString();
        Cursor cursor;
        // Reuse the current cursor when the filter has not changed
        if(this.hasLastQuery && (query == null && this.lastQuery == null || query != null && query.equals(this.lastQuery))) {
            cursor = this.getCursor();
        } else {
            // With no async handler passed, the cursor queryGenres returns is used directly on
            // this background thread, and the filter is recorded for the reuse check.
            cursor = this.activity.queryGenres((AsyncQueryHandler)null, query);
            this.lastQuery = query;
            this.hasLastQuery = true;
        }
        return cursor;
    }
}
