/*
 * Caches column indices from the cursor at construction and recomputes them in changeCursor before
 * the new cursor is installed, so bindView and getAudioId read the columns of the cursor now
 * shown. newView picks the picker layout with a radio button or the skin's track row and stores
 * the found views in a ListItemViewHolder tag. bindView fills those views and, by comparing the
 * row's song id, sets the radio against checkedId or the playing icon against the current audio
 * id.
 */
package com.lorvirel.playerprolegacy;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.skin.ExpandableListItemViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

/**
 * Rows of songs: title, artist and length. In the song list the playing song is marked; in the
 * music picker (withRadio) a radio button marks the picked one. The songs' ids are read from the
 * cursor's audio_id column, else its _id.
 */
public class TrackListAdapter extends SimpleCursorAdapter {

    private final SkinHelper skinHelper;
    private final ExpandableListItemViewIds listItemIds;
    private final boolean withRadio;
    private final Drawable playingIcon;
    private final String unknownArtist;
    /**
     * Starts true, so the list does not count as empty before the first query returns;
     * setLoading(false) must follow the first result.
     */
    private boolean loading = true;
    /**
     * -1 until setCheckedId is called.
     */
    private long checkedId = -1;
    private int titleColumn;
    private int artistColumn;
    private int durationColumn;
    private int audioIdColumn;

    public TrackListAdapter(Context context, SkinHelper skinHelper, Cursor cursor, boolean withRadio) {
        // The from and to arrays are empty, so SimpleCursorAdapter binds nothing itself; all
        // binding happens in bindView.
        super(context, R.layout.track_list_item_default, cursor, new String[] {}, new int[] {});
        this.skinHelper = skinHelper;
        this.withRadio = withRadio;
        listItemIds = skinHelper.getListItemViews();
        playingIcon = skinHelper.getPlayingListIcon();
        unknownArtist = context.getString(R.string.unknown_artist_name);
        getColumnIndices(cursor);
    }

    private void getColumnIndices(Cursor cursor) {
        // A null cursor leaves the previous indices as they were.
        if (cursor != null) {
            titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            // Playlist member cursors carry audio_id as well as their own _id, and audio_id is
            // preferred so the id is the song's rather than the membership row's; other cursors
            // fall back to _id and throw if neither exists.
            audioIdColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            if (audioIdColumn < 0) {
                audioIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            }
        }
    }

    /** While the songs load the list doesn't count as empty, so no empty view shows. */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean isEmpty() {
        // Empty only once loading is false and the cursor has no rows.
        return !loading && super.isEmpty();
    }

    /** The picked song (music picker). */
    public void setCheckedId(long id) {
        checkedId = id;
        notifyDataSetChanged();
    }

    public long getCheckedId() {
        return checkedId;
    }

    /** The song id of the row at the position. */
    public long getAudioId(int position) {
        Cursor cursor = getCursor();
        // The position is not range-checked here, so callers must pass a row the cursor has.
        cursor.moveToPosition(position);
        return cursor.getLong(audioIdColumn);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        getColumnIndices(cursor);
        // The indices are updated first, so any row bound after the swap reads the new cursor's
        // columns.
        super.changeCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view;
        ListItemViewHolder holder = new ListItemViewHolder(this);
        if (withRadio) {
            view = LayoutInflater.from(context).inflate(R.layout.music_picker_item, parent, false);
            holder.titleView = (TextView) view.findViewById(R.id.line1);
            holder.artistView = (TextView) view.findViewById(R.id.line2);
            holder.durationView = (TextView) view.findViewById(R.id.duration);
            holder.radioButton = (RadioButton) view.findViewById(R.id.radio);
        } else {
            view = skinHelper.createTrackListItem(parent);
            holder.titleView = (TextView) view.findViewById(listItemIds.firstLineId);
            holder.artistView = (TextView) view.findViewById(listItemIds.secondLineId);
            holder.durationView = (TextView) view.findViewById(listItemIds.durationId);
            holder.iconView = (ImageView) view.findViewById(listItemIds.playIndicatorId);
            // The skin row's icon slot is hidden in song lists; only the playing indicator is
            // used.
            View icon = view.findViewById(listItemIds.iconId);
            if (icon != null) {
                icon.setVisibility(View.GONE);
            }
        }
        // 100 chars is only the starting size; copyStringToBuffer allocates a larger array when a
        // title is longer.
        holder.titleBuffer = new CharArrayBuffer(100);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ListItemViewHolder holder = (ListItemViewHolder) view.getTag();
        // The title is copied into the row's own buffer, which the text view then shows.
        cursor.copyStringToBuffer(titleColumn, holder.titleBuffer);
        holder.titleChars = holder.titleBuffer.data;
        holder.titleView.setText(holder.titleChars, 0, holder.titleBuffer.sizeCopied);
        String artist = cursor.getString(artistColumn);
        holder.artistView.setText(MusicUtils.isUnknown(artist) ? unknownArtist : artist);
        // The duration is in ms; anything under one second, including a missing value read as 0,
        // shows no length. For example, 185000 ms gives 185 s for makeTimeString.
        long secs = cursor.getLong(durationColumn) / 1000;
        holder.durationView.setText(secs > 0 ? MusicUtils.makeTimeString(context, secs) : "");
        long id = cursor.getLong(audioIdColumn);
        if (holder.radioButton != null) {
            // Rows are reused, so the radio is set on every bind, checked or unchecked.
            holder.radioButton.setChecked(id == checkedId);
        }
        if (holder.iconView != null) {
            // The playing song is looked up on each bind, so the icon moves only when rows are
            // bound again.
            holder.iconView.setImageDrawable(id == MusicUtils.getCurrentAudioId() ? playingIcon : null);
        }
    }
}
