/*
 * Fills lock-screen metadata from an AlbumArtRequest on the handler's thread, then pushes the
 * playback state to the service's remote control. Message 12 writes title, artist, album and
 * duration into the request's entry. It optionally looks up artwork through a chain of sources,
 * applies the entry and sets the playing or paused state. Message 13 only refreshes that state,
 * and other message codes are ignored.
 */
package com.lorvirel.playerprolegacy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvirel.playerprolegacy.artwork.AlbumArtHelper;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper;
import com.lorvirel.playerprolegacy.artwork.ArtworkRetriever;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

final class AlbumArtHandler extends Handler {

    final MediaPlaybackService service;

    AlbumArtHandler(MediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 12) {
            // For this code msg.obj must be an AlbumArtRequest, or the cast throws.
            AlbumArtRequest request = (AlbumArtRequest) msg.obj;
            // A negative track id has no library record: the file path becomes the title, and
            // album and artist get the localized unknown names.
            if (request.trackId < 0) {
                request.entry.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,
                        request.path);
                request.entry.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
                        service.getString(R.string.unknown_album_name));
                request.entry.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
                        service.getString(R.string.unknown_artist_name));
            } else {
                request.entry.putString(
                        MediaMetadataRetriever.METADATA_KEY_TITLE, request.trackName);
                // The same artist display name fills both the artist and album-artist keys.
                String name = MusicUtils.getArtistDisplayName(service, request.artistName);
                request.entry.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, name);
                request.entry.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, name);
                name = MusicUtils.getAlbumDisplayName(service, request.albumName);
                request.entry.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, name);
            }
            // The duration is set for both branches before artwork and apply.
            request.entry.putLong(request.duration);
            // Sources are tried in order, each only while no bitmap has been found. The order is
            // the artist image when that preference is on, embedded art read from the file at 600
            // by 600 when embedded art is preferred, album art by id, the artist image, and
            // finally the bundled unknown-album drawable. An id of zero or less skips its step.
            if (service.settings.isLockscreenAndroidArtwork()) {
                Bitmap b = null;
                try {
                    if (service.settings.isLockscreenAndroidArtworkPreferArtist() && request.artistId > 0) {
                        b = ArtworkHelper.getArtistBitmap(Long.valueOf(request.artistId),
                                request.artistName, ImageSize.LARGE, -1, -1);
                    }
                    if (b == null && service.settings.isPreferEmbedded() && request.path != null) {
                        b = ArtworkRetriever.loadBitmap(service, request.path, 600, 600);
                    }
                    if (b == null && request.albumId > 0) {
                        b = AlbumArtHelper.getAlbumArtSized(service, request.path,
                                Long.valueOf(request.albumId), -1, -1);
                    }
                    if (b == null && request.artistId > 0) {
                        b = ArtworkHelper.getArtistBitmap(Long.valueOf(request.artistId),
                                request.artistName, ImageSize.LARGE, -1, -1);
                    }
                    if (b == null) {
                        // fall back to the default artwork
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        b = BitmapFactory.decodeStream(service.getResources().openRawResource(
                                R.drawable.albumart_unknown), null, opts);
                    }
                } catch (OutOfMemoryError e) {
                    // Every step runs only while b is null, so after an OutOfMemoryError b is
                    // still null and the entry is applied without a picture.
                    Log.e("MediaPlaybackService", "Failed to retrieve album artwork: ", e);
                }
                if (b != null) {
                    try {
                        // A failure while attaching the bitmap is logged, and the text metadata is
                        // still applied.
                        request.entry.putBitmap(b);
                    } catch (Exception e) {
                        Log.e("MediaPlaybackService", "Failed to put bitmap in RemoteControlClient: ", e);
                    }
                }
            }
            request.entry.apply();
            // The static playing flag picks PLAYING or PAUSED; the second argument comes from
            // service.getPlaybackState().
            service.remoteControl.setPlaybackState(MediaPlaybackService.playing ?
                    RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED,
                    service.getPlaybackState());
        } else if (msg.what == 13) {
            // Leaves metadata and artwork untouched and updates only the playback state.
            service.remoteControl.setPlaybackState(MediaPlaybackService.playing ?
                    RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED,
                    service.getPlaybackState());
        }
    }
}
