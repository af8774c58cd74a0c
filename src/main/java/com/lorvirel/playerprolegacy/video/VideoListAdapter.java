/*
 * Binds rows of a video cursor into skinned list items. newView builds an item from the skin and
 * caches its child views in a ViewHolder, and bindView fills them from the current row by column
 * name. The skin's view ids and video icon are looked up once, in the constructor.
 */
package com.lorvirel.playerprolegacy.video;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.ViewHolder;
import com.lorvirel.playerprolegacy.skin.ExpandableListItemViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

/** Rows of videos: the skin's video icon, title, artist when known, and length. */
final class VideoListAdapter extends SimpleCursorAdapter {
    private final SkinHelper skinHelper;
    private final ExpandableListItemViewIds listItemIds;
    private final Drawable videoIcon;

    VideoListAdapter(Context context, SkinHelper skinHelper) {
        // The empty from and to arrays leave all binding to the bindView override. The cursor
        // starts null and comes later through changeCursor.
        super(context, R.layout.track_list_item_default, null, new String[] {}, new int[] {});
        this.skinHelper = skinHelper;
        listItemIds = skinHelper.getListItemViews();
        videoIcon = skinHelper.getUnknownVideoListIcon();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row comes from the skin, not from the layout given to super.
        View view = skinHelper.createTrackListItem(parent);
        ViewHolder holder = new ViewHolder();
        holder.titleText = (TextView) view.findViewById(listItemIds.firstLineId);
        holder.artistText = (TextView) view.findViewById(listItemIds.secondLineId);
        holder.durationText = (TextView) view.findViewById(listItemIds.durationId);
        holder.playIcon = (ImageView) view.findViewById(listItemIds.iconId);
        // Video rows never show the play indicator.
        view.findViewById(listItemIds.playIndicatorId).setVisibility(View.GONE);
        // The holder is kept as the tag so bindView skips findViewById on recycled rows.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Columns are found by name and throw if absent; the browser's projection includes TITLE,
        // ARTIST and DURATION.
        holder.titleText.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
        // Artists that MusicUtils reports as unknown show as blank instead of a placeholder.
        holder.artistText.setText(MusicUtils.isUnknown(artist) ? "" : artist);
        // DURATION is in milliseconds, so 125400 gives 125 seconds. Anything under 1000 ms gives 0
        // and a blank length.
        long secs = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000;
        holder.durationText.setText(secs > 0 ? MusicUtils.makeTimeString(context, secs) : "");
        // Every row gets the same skin icon; no per-video thumbnail is loaded.
        holder.playIcon.setImageDrawable(videoIcon);
    }
}
