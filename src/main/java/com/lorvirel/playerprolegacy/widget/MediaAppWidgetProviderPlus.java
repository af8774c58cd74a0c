/*
 * Builds and pushes the plus music widget's remote views: track line, artist, album, a
 * position/size queue counter, rating, playback buttons, shuffle/repeat state and artwork. The
 * static updateWidgets reads all service state and storage status once. It fills an
 * AppWidgetRemoteViews, or a version-error layout, for each widget id and hands it to
 * AppWidgetManager. The instance overload shows placeholder text without reading the service.
 * onMediaEvent turns playback, queue and rating broadcasts into refreshes, and a static two-slot
 * bitmap cache, album art and artist art shared by all ids, is emptied on art changes and by
 * clearCache or resetCache.
 */
package com.lorvirel.playerprolegacy.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lorvirel.playerprolegacy.MediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.AppWidgetRemoteViews;

public class MediaAppWidgetProviderPlus extends MediaAppWidgetProviderBase {

    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls create one
     * object.
     */
    private static MediaAppWidgetProviderPlus instance = null;


    /**
     * Id the album-art slot was resolved for; each cache reset sets it to -1.
     */
    private static long cachedAlbumId;
    /**
     * Id the artist-art slot was resolved for; reset to -1 along with cachedBitmapAlt.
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

    public static synchronized MediaAppWidgetProviderPlus getInstance() {
        if(instance == null) {
            instance = new MediaAppWidgetProviderPlus();
        }

        return instance;
    }

    /**
     * Used when the views report a changed version: hides every content part, including artist and
     * album, and shows only the error text, with no click handlers attached.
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
        views.hideArtist();
        // Set error message
        views.setInfoText(context.getText(R.string.appwidget_wrong_version_errortext));
    }

    /**
     * Update all active widget instances by pushing changes
     */
    public static void updateWidgets(final MediaPlaybackService mService, final int[] appWidgetIds) {
        final Resources res = mService.getResources();
        final PlayerProSettings settings = PlayerProSettings.createDeferred(mService);

        String trackName = mService.getTrackName();
        String artistName = MusicUtils.getArtistDisplayName(mService, mService.getArtistName());
        String albumName = MusicUtils.getAlbumDisplayName(mService, mService.getAlbumName());

        final int queuePos = mService.getQueuePosition();
        final int queueSize = mService.getQueueSize();
        // Values for the queue counter shown as the title.
        int currentTime = 0;
        int totalTime = 0;
        // Without a real track the counter is forced to 1/1. Otherwise the zero-based queue
        // position is shifted by one, so position 0 in a 12-track queue shows 1/12.
        if(trackName == null) {
            trackName = mService.getDefaultTrackName();
            currentTime = 1;
            totalTime = 1;
        } else {
            currentTime = mService.getQueuePosition() + 1;
            totalTime = mService.getQueueSize();
        }
        CharSequence errorState = null;
        // Show SD card or empty playlist message
        String status = Environment.getExternalStorageState();
        // Storage states win over the empty playlist: shared or unmounted gives the busy text,
        // removed gives the missing text. A null track name counts only with storage available and
        // no default name.
        if(status.equals(Environment.MEDIA_SHARED) || status.equals(Environment.MEDIA_UNMOUNTED)) {
            errorState = res.getText(R.string.sdcard_busy_title);
        }
        else if(status.equals(Environment.MEDIA_REMOVED)) {
            errorState = res.getText(R.string.sdcard_missing_title);
        }
        else if(trackName == null) {
            errorState = res.getText(R.string.emptyplaylist);
        }

        // Playback state is read once so every widget id shows the same snapshot.
        final boolean isPlaying = MediaPlaybackService.isPlaying();
        final int shuffleMode = mService.getShuffleMode();
        final int repeatMode = mService.getRepeatMode();
        final int rating = mService.getRating();

        final long albumId = mService.getAlbumId();
        final long artId = mService.getArtistId();
        final String albumArtist = mService.getArtistName();
        final boolean preferIntent = settings.isPreferEmbedded();
        final String fileName = mService.getPath();
        final int artSize = res.getDimensionPixelSize(R.dimen.appwidget_album_art_plus);


        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mService);

        int N = appWidgetIds.length;
        for(int i = 0; i < N; i++) {
            // Each id gets its own views, because background alpha and art preference are
            // per-widget settings.
            AppWidgetRemoteViews views = new AppWidgetRemoteViews(mService, 3, settings, appWidgetIds[i]);

            if(views.isVersionChanged()) {
                showVersionError(mService, views);
            }
            else {
                // An error message blanks artist and album and replaces the counter with --/--,
                // while the buttons are still set below.
                if(errorState != null) {
                    // Show error state to user
                    views.setCurrentTime(errorState);
                    views.setArtist("");
                    views.setAlbum("");
                    views.setTitle("--/--");
                } else {
                    // Normal state
                    views.setCurrentTime(trackName);
                    views.setArtist(artistName);
                    views.setAlbum(albumName);
                    // The counter is built from the values chosen above, for example 1/12.
                    views.setTitle(String.valueOf(currentTime) + "/" + String.valueOf(totalTime));
                }

                views.setVolume(settings.getWidgetBgAlpha(appWidgetIds[i]));
                views.updatePlayButton(isPlaying);
                views.setPlayIcon();
                views.setPrevButtonIcon();
                views.setShuffleState(shuffleMode);
                views.setRepeatState(repeatMode);
                views.updateRatingStars(rating);

                final boolean preferArtistArt = settings.isWidgetPreferArtistArt(appWidgetIds[i]);
                // Both slots' cached bitmap and id go in with the current album and artist ids;
                // the bitmap returned is for the slot this widget prefers.
                final Bitmap b = resolveArtwork(mService, cachedBitmap, cachedAlbumId, albumId, cachedBitmapAlt, cachedArtId, artId,
                    albumArtist, preferArtistArt, preferIntent, fileName, artSize);
                
                // The result and its id are stored immediately, so later ids in this loop and
                // later events reuse the updated slot.
                if(preferArtistArt) {
                    cachedBitmapAlt = b;
                    cachedArtId = artId;
                } else {
                    cachedBitmap = b;
                    cachedAlbumId = albumId;
                }

                // A null bitmap falls back to the placeholder image.
                if(b != null) {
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
     * click actions, which depend on the playing state.
     */
    private static void applyPlaybackState(final AppWidgetRemoteViews views, final boolean isPlaying) {
        views.setPlaybackClickHandlers();
        views.setShuffleRepeatClickHandlers();
        views.setRatingClickHandlers();

        views.setAlbumArtOnClick(isPlaying);
        views.setArtistOnClick(isPlaying);
    }


    /**
     * Neutral layout shown without service data: the given text, blank artist and album,
     * placeholder art, a not-playing button, modes 0, rating -1 and a --/-- counter.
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
        views.setTitle("--/--");

        applyPlaybackState(views, false);
    }


    @Override
    protected final void updateWidgets(final Context context, final int[] appWidgetIds) {
        CharSequence text = context.getResources().getText(R.string.widget_initial_text);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        
        if(appWidgetIds == null || appWidgetIds.length <= 0) {
            AppWidgetRemoteViews views = new AppWidgetRemoteViews(context, 3, "ppo");
            showInitialText(text, views);
            // Push the update to all widgets of this provider
            appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views.loadSkin());
        }
        else {
            PlayerProSettings settings = PlayerProSettings.createDeferred(context);

            for(int i = 0; i < appWidgetIds.length; i++) {
                AppWidgetRemoteViews views = new AppWidgetRemoteViews(context, 3, settings, appWidgetIds[i]);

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
        // Does nothing when no widgets exist. Queue changes are among the refresh actions because
        // the counter depends on queue position and size. The art-changed action empties both
        // slots before refreshing, so the old image is not passed to resolveArtwork. Other actions
        // are ignored.
        int[] appWidgetIds = getWidgetIds(mService);

        if(appWidgetIds.length > 0) {
            // Refresh on playback events; an album art change also clears the cache
            if("com.lorvirel.playerprolegacy.playstatechanged".equals(action) || "com.lorvirel.playerprolegacy.metachanged".equals(action) || "com.lorvirel.playerprolegacy.playbackcomplete".equals(action) ||
                    "com.lorvirel.playerprolegacy.shufflechanged".equals(action) || "com.lorvirel.playerprolegacy.repeatchanged".equals(action) ||
                    "com.lorvirel.playerprolegacy.queuechanged".equals(action) || "com.lorvirel.playerprolegacy.ratingchanged".equals(action)) {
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

    /**
     * Command string for this provider, distinct from the large and medium providers' strings.
     */
    @Override
    protected final String getCommandName() {
        return "appwidgetplusupdate";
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
