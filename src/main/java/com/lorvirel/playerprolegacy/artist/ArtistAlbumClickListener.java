package com.lorvirel.playerprolegacy.artist;

import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;

import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * Tapping an album child runs the album click action, within the artist of its group row.
 */
final class ArtistAlbumClickListener implements ExpandableListView.OnChildClickListener {
    final ArtistAlbumBrowserActivity activity;
    
    ArtistAlbumClickListener(ArtistAlbumBrowserActivity activity) {
        this.activity = activity;
    }
    @Override
    public final boolean onChildClick(ExpandableListView parent, View view,
            int groupPosition, int childPosition, long id) {
        activity.selectedChildId = id;
        // The group row gives the artist whose songs of the album are played or browsed.
        activity.albumCursor.moveToPosition(groupPosition);
        activity.albumId = activity.albumCursor.getLong(activity.albumCursor.getColumnIndex(
                MediaStore.Audio.Albums._ID));
        activity.albumArtist = activity.albumCursor.getString(
                        activity.albumCursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Albums.ARTIST));
        MusicUtils.playAlbum(activity, activity.clickAction, id, String.valueOf(activity.albumId),
                activity.albumArtist, null, null, null, true, true);
        return true;
    }
}
