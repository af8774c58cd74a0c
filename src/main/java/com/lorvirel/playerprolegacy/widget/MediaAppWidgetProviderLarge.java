/*
 * Builds and pushes the large music widget's remote views for every placed instance of this
 * provider. The static updateWidgets takes one snapshot of service state: track text, storage
 * state, playback modes, rating and artwork. For each widget id it then fills an
 * AppWidgetRemoteViews, or a version-error layout, and hands it to AppWidgetManager. The instance
 * updateWidgets overload fills placeholder text without reading the service. onMediaEvent turns
 * broadcast actions into refreshes, and the static artwork cache is shared by all ids: an
 * album-art slot, an artist-art slot, and cached files on disk for art passed by URI.
 */
package com.lorvirel.playerprolegacy.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.lorvirel.playerprolegacy.MediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.AppWidgetRemoteViews;

import java.io.File;
import java.util.LinkedList;

public class MediaAppWidgetProviderLarge extends MediaAppWidgetProviderBase {

    /**
     * Lazily created singleton returned by getInstance; the method is synchronized, so concurrent
     * first calls still create one object.
     */
    private static MediaAppWidgetProviderLarge instance = null;


    /**
     * Id the album-art slot's bitmap was resolved for; every cache reset sets it to -1 together
     * with the bitmap.
     */
    private static long cachedAlbumId;
    /**
     * Id the artist-art slot's bitmap was resolved for, reset to -1 alongside cachedBitmapAlt.
     */
    private static long cachedArtId;
    /**
     * Album-art slot, used by widgets that do not prefer artist art.
     */
    private static Bitmap cachedBitmap = null;
    /**
     * Artist-art slot, used by widgets whose settings prefer artist art.
     */
    private static Bitmap cachedBitmapAlt = null;
    /**
     * Files written from the two slots' bitmaps, reused while the slot's bitmap object is
     * unchanged and the file still exists; the cache resets do not clear them.
     */
    private static File cachedArtFile = null;
    private static File cachedArtFileAlt = null;
    /**
     * Files written for changed artwork, oldest first; kept to at most four entries by deleting
     * the oldest file from disk.
     */
    private static LinkedList recentArtFiles = new LinkedList();

    public static synchronized MediaAppWidgetProviderLarge getInstance() {
        if(instance == null) {
            instance = new MediaAppWidgetProviderLarge();
        }

        return instance;
    }

    /**
     * Used when the views report a changed version: every content part is hidden so no stale track
     * data or buttons stay visible, and no click handlers are attached on this path.
     */
    private static void showVersionError(final Context context, final AppWidgetRemoteViews views) {
        // Hide widget contents
        views.hideTrackNum();
        views.hideTitle();
        views.hideAlbumArtContainer();
        views.hideAlbumArt();
        views.hidePlayButton();
        views.hideNextButton();
        views.hidePrevButton();
        views.hideShuffleAndRepeat();
        views.hideAlbum();
        // Set error message
        views.setInfoText(context.getText(R.string.appwidget_wrong_version_errortext));
    }

    /**
     * Update all active widget instances by pushing changes
     */
    public static void updateWidgets(final MediaPlaybackService mService, final int[] appWidgetIds) {
        final Resources res = mService.getResources();
        final PlayerProSettings settings = PlayerProSettings.createDeferred(mService);

        // The empty-playlist branch below is reached only if the default track name is also null.
        String trackName = mService.getTrackName();
        if(trackName == null) {
            trackName = mService.getDefaultTrackName();
        }
        
        String artistName = MusicUtils.getArtistDisplayName(mService, mService.getArtistName());
        String albumName = MusicUtils.getAlbumDisplayName(mService, mService.getAlbumName());

        CharSequence errorState = null;
        // Show SD card or empty playlist message
        String status = Environment.getExternalStorageState();
        // Storage problems take priority: shared or unmounted media gives the busy text and
        // removed media the missing text. Only with storage available does a null track name give
        // the empty-playlist text.
        if(status.equals(Environment.MEDIA_SHARED) || status.equals(Environment.MEDIA_UNMOUNTED)) {
            errorState = res.getText(R.string.sdcard_busy_title);
        }
        else if(status.equals(Environment.MEDIA_REMOVED)) {
            errorState = res.getText(R.string.sdcard_missing_title);
        }
        else if(trackName == null) {
            errorState = res.getText(R.string.emptyplaylist);
        }

        // All service state is read once before the loop, so every widget id shows the same
        // snapshot.
        final boolean isPlaying = MediaPlaybackService.isPlaying();
        final int shuffleMode = mService.getShuffleMode();
        final int repeatMode = mService.getRepeatMode();
        final int rating = mService.getRating();

        final long albumId = mService.getAlbumId();
        final long artId = mService.getArtistId();
        final String albumArtist = mService.getArtistName();
        final boolean preferIntent = settings.isPreferEmbedded();
        final String fileName = mService.getPath();
        final int artSize = res.getDimensionPixelSize(R.dimen.appwidget_album_art_large);


        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mService);

        int N = appWidgetIds.length;
        for(int i = 0; i < N; i++) {
            // A new views object per id, because background alpha, art preference and xlarge art
            // are per-widget settings.
            AppWidgetRemoteViews views = new AppWidgetRemoteViews(mService, 4, settings, appWidgetIds[i]);

            if(views.isVersionChanged()) {
                showVersionError(mService, views);
            }
            else {
                // An error message takes the track line and blanks artist and album, while the
                // buttons below are still set normally.
                if(errorState != null) {
                    // Show error state to user
                    views.setCurrentTime(errorState);
                    views.setArtist("");
                    views.setAlbum("");
                } else {
                    // Normal state
                    views.setCurrentTime(trackName);
                    views.setArtist(artistName);
                    views.setAlbum(albumName);
                }

                views.setVolume(settings.getWidgetBgAlpha(appWidgetIds[i]));
                views.updatePlayButton(isPlaying);
                views.setPlayIcon();
                views.setPrevButtonIcon();
                views.setShuffleState(shuffleMode);
                views.setRepeatState(repeatMode);
                views.updateRatingStars(rating);

                final boolean preferArtistArt = settings.isWidgetPreferArtistArt(appWidgetIds[i]);
                // Passes both slots' cached bitmap and id along with the current album and artist
                // ids, so the bitmap comes back for whichever slot this widget prefers.
                final Bitmap b = resolveArtwork(mService, cachedBitmap, cachedAlbumId, albumId, cachedBitmapAlt, cachedArtId, artId,
                    albumArtist, preferArtistArt, preferIntent, fileName, artSize);
                
                // bChanged compares bitmap identity, not pixels. The result and its id are written
                // back at once, so the next widget id in this loop and later events see the
                // updated slot.
                final boolean bChanged;
                if(preferArtistArt) {
                    bChanged = cachedBitmapAlt != b;
                    cachedBitmapAlt = b;
                    cachedArtId = artId;
                } else {
                    bChanged = cachedBitmap != b;
                    cachedBitmap = b;
                    cachedAlbumId = albumId;
                }

                File artFile = null;
                // Widgets with the xlarge-art setting skip the file path and keep artFile null, so
                // they get the bitmap itself below.
                if(!settings.isWidgetXlargeArt(appWidgetIds[i])) {
                    // The slot's cached file is reused only while the bitmap is the same object it
                    // was written from.
                    if(!bChanged) {
                        artFile = preferArtistArt ? cachedArtFileAlt : cachedArtFile;
                    }

                    // A missing or deleted file, for example one removed from recentArtFiles, is
                    // rewritten from the current bitmap.
                    if(artFile == null || !artFile.exists()) {
                        artFile = ArtworkHelper2.saveBitmapToCache(b);
                    }

                    if(preferArtistArt) {
                        cachedArtFileAlt = artFile;
                    } else {
                        cachedArtFile = artFile;
                    }
                }
                if(artFile != null) {
                    // Before Froyo the bare path string is parsed as the URI; later versions get a
                    // file URI from Uri.fromFile.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                        views.setAlbumArtUri(Uri.parse(artFile.getPath()));
                    } else {
                        views.setAlbumArtUri(Uri.fromFile(artFile));
                    }

                    // Only art written for a changed bitmap is tracked. Example: with four files
                    // listed, a fifth change makes the size 5, so the first entry is removed and
                    // its file deleted, leaving four.
                    if(bChanged) {
                        recentArtFiles.add(artFile);

                        // Keep only the most recent art files on disk
                        if(recentArtFiles.size() > 4) {
                            artFile = (File)recentArtFiles.removeFirst();
                            artFile.delete();
                        }
                    }
                } else if(b != null) {
                    views.setAlbumArt(b);
                } else {
                    views.setAlbumArtPlaceholder();
                }

                applyPlaybackState(views, isPlaying);
            }

            // Push the update to the widget
            appWidgetManager.updateAppWidget(appWidgetIds[i], views.loadSkin());
        }
    }

    /**
     * Attaches the playback, shuffle/repeat and rating click handlers, and the art and artist
     * click actions, which depend on whether playback is running.
     */
    private static void applyPlaybackState(final AppWidgetRemoteViews views, final boolean isPlaying) {
        views.setPlaybackClickHandlers();
        views.setShuffleRepeatClickHandlers();
        views.setRatingClickHandlers();

        views.setAlbumArtOnClick(isPlaying);
        views.setArtistOnClick(isPlaying);
    }


    /**
     * Neutral layout shown without service data: the given text on the track line, blank artist
     * and album, placeholder art, a not-playing button, shuffle and repeat mode 0, and rating -1.
     */
    private static void showInitialText(final CharSequence text, final AppWidgetRemoteViews views) {
        views.setCurrentTime(text);
        views.setArtist("");
        views.setAlbum("");
        views.setAlbumArtPlaceholder();
        views.updatePlayButton(false);
        views.setPlayIcon();
        views.setPrevButtonIcon();
        views.setShuffleState(0);
        views.setRepeatState(0);
        views.updateRatingStars(-1);

        applyPlaybackState(views, false);
    }


    @Override
    protected final void updateWidgets(final Context context, final int[] appWidgetIds) {
        CharSequence text = context.getResources().getText(R.string.widget_initial_text);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        
        if(appWidgetIds == null || appWidgetIds.length <= 0) {
            AppWidgetRemoteViews views = new AppWidgetRemoteViews(context, 4, "ppo");
            showInitialText(text, views);
            // Push the update to all widgets of this provider
            appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views.loadSkin());
        }
        else {
            PlayerProSettings settings = PlayerProSettings.createDeferred(context);

            for(int i = 0; i < appWidgetIds.length; i++) {
                AppWidgetRemoteViews views = new AppWidgetRemoteViews(context, 4, settings, appWidgetIds[i]);

                if(views.isVersionChanged()) {
                    showVersionError(context, views);
                }
                else {
                    showInitialText(text, views);
                }

                // Push the update for this widget id
                appWidgetManager.updateAppWidget(appWidgetIds[i], views.loadSkin());
            }
        }
    }

    public final void onMediaEvent(final MediaPlaybackService mService, final String action) {
        // Does nothing when no widgets are placed. The six listed actions refresh using the
        // existing cache. The art-changed action first empties both bitmap slots, so the previous
        // image is not passed to resolveArtwork. Any other action is ignored.
        int[] appWidgetIds = getWidgetIds(mService);

        if(appWidgetIds.length > 0) {
            // Refresh on playback events; an album art change also clears the cache
            if("com.lorvirel.playerprolegacy.playstatechanged".equals(action) || "com.lorvirel.playerprolegacy.metachanged".equals(action) || "com.lorvirel.playerprolegacy.playbackcomplete".equals(action) ||
                    "com.lorvirel.playerprolegacy.shufflechanged".equals(action) || "com.lorvirel.playerprolegacy.repeatchanged".equals(action) || "com.lorvirel.playerprolegacy.ratingchanged".equals(action)) {
                updateWidgets(mService, appWidgetIds);
            }
            else if("com.lorvirel.playerprolegacy.albumartchanged".equals(action)) {
                cachedAlbumId = -1;
                cachedArtId = -1;
                cachedBitmap = null;
                cachedBitmapAlt = null;
                updateWidgets(mService, appWidgetIds);
            }
        }
    }

    @Override
    protected final String getCommandName() {
        return "appwidgetlargeupdate";
    }

    @Override
    protected final void clearCache() {
        cachedAlbumId = -1;
        cachedArtId = -1;
        cachedBitmap = null;
        cachedBitmapAlt = null;
    }

    @Override
    protected final void resetCache() {
        cachedAlbumId = -1;
        cachedArtId = -1;
        cachedBitmap = null;
        cachedBitmapAlt = null;
    }


}
