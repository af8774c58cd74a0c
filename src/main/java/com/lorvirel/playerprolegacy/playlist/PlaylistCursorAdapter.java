/*
 * Binds playlist rows from a cursor into skinned list items that show a name and an icon.
 * Filtering runs through runQueryOnBackgroundThread, which asks the browser for a new cursor,
 * while async refreshes go through the owned PlaylistQueryHandler, whose results come back through
 * the browser. The browser's currentCursor field is shared state: changeCursor both updates it and
 * compares against it to skip redundant swaps.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.ViewHolder;
import com.lorvirel.playerprolegacy.skin.ExpandableListItemViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

/**
 * Cursor adapter that displays a list of playlists on the device. Has
 * asynchronous filtering for playlists names.
 */
final class PlaylistCursorAdapter extends SimpleCursorAdapter {

    private final Drawable playlistIcon;
    private final Drawable queueIcon;
    /**
     * Last filter text queried; together with filterApplied it lets a repeated constraint reuse
     * the current cursor.
     */
    private String currentFilter;
    private boolean filterApplied;
    private AsyncQueryHandler queryHandler;
    PlaylistBrowserActivity browser;
    /**
     * Column positions cached from the latest cursor and refreshed on every swap, since another
     * cursor may order its columns differently.
     */
    private int nameColumn;
    private int idColumn;
    private final SkinHelper skinHelper;
    private final ExpandableListItemViewIds listItemIds;

    public PlaylistCursorAdapter(
            Context context, SkinHelper skinHelper, PlaylistBrowserActivity currentInstance,
            Cursor cursor, String from[], int to[]
    ) {
        super(context, R.layout.track_list_item_default, cursor, from, to);
        browser = currentInstance;
        this.skinHelper = skinHelper;
        listItemIds = skinHelper.getListItemViews();
        playlistIcon = skinHelper.getPlaylistIcon();
        queueIcon = skinHelper.getSmartPlaylistIcon();
        // Runs before any binding; a null cursor leaves both indices at 0 until a real cursor
        // arrives.
        updateColumnIndices(cursor);
        queryHandler = new PlaylistQueryHandler(this, context.getContentResolver());
    }

    private void updateColumnIndices(Cursor cursor) {
        if (cursor != null) {
            nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
            idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
        }
    }

    public final AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    public final void setBrowser(PlaylistBrowserActivity ctx) {
        browser = ctx;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        String name = cursor.getString(nameColumn);
        holder.titleText.setText(name);

        long playlistId = cursor.getLong(idColumn);
        // Negative ids are smart playlists and get the smart playlist icon; zero and above get the
        // normal one.
        if (playlistId < 0) {
            holder.playIcon.setImageDrawable(queueIcon);
        } else {
            holder.playIcon.setImageDrawable(playlistIcon);
        }
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // While the activity is finishing, the incoming cursor is closed and replaced by null so
        // no open cursor outlives the activity.
        if (browser.isFinishing() && cursor != null) {
            cursor.close();
            cursor = null;
        }

        // The superclass closes the old cursor on a swap, so handing it the cursor already in use
        // would close that cursor; the comparison prevents this.
        if (cursor != browser.currentCursor) {
            browser.currentCursor = cursor;
            super.changeCursor(cursor);
            updateColumnIndices(cursor);
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = skinHelper.createTrackListItem(parent);
        ViewHolder holder = new ViewHolder();
        holder.titleText = (TextView) view.findViewById(listItemIds.firstLineId);
        holder.playIcon = (ImageView) view.findViewById(listItemIds.iconId);
        holder.playIcon.setPadding(0, 0, 1, 0);
        // A playlist row shows only a name and icon, so the second line and play indicator are
        // hidden.
        view.findViewById(listItemIds.secondLineId).setVisibility(View.GONE);
        view.findViewById(listItemIds.playIndicatorId).setVisibility(View.GONE);
        view.setTag(holder);
        return view;
    }

    @Override
    public final Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        String s = constraint.toString();
        if (this.filterApplied && (
                ((s == null) && (this.currentFilter == null))
                        || ((s != null) && s.equals(this.currentFilter)))) {
            // Same constraint as the last query: the current cursor is returned instead of
            // querying again.
            return this.getCursor();
        }
        // With no query handler the browser hands back the cursor directly, which this background
        // filter call returns to the adapter.
        Cursor result = browser.queryPlaylists(null, s);
        this.currentFilter = s;
        this.filterApplied = true;
        return result;
    }
}
