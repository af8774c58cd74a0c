package com.lorvirel.playerprolegacy.artist;

import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;

import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * Tapping an album child plays it. The group row fixes which album is read from albumCursor.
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
        // Positions the cursor on the group so the album id and artist below come from the tapped
        // album.
        activity.albumCursor.moveToPosition(groupPosition);
        activity.albumId = activity.albumCursor.getLong(activity.albumCursor.getColumnIndex(
                MediaStore.Audio.Albums._ID));
        activity.albumArtist = activity.albumCursor.getString(
                        activity.albumCursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Albums.ARTIST));
        // The chosen track id is passed so playback of the album can start from that track.
        MusicUtils.playAlbum(activity, activity.handler, id, String.valueOf(activity.albumId),
                activity.albumArtist, null, null, activity.shuffleEnabled, true, true);
        return true;
    }
}
