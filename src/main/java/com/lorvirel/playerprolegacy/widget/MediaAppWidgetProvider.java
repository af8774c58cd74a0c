/*
 * Draws the classic widget from the playback service's current state. Service broadcasts reach
 * handleBroadcast, which calls updateFromService for every placed widget, while updateWidgets only
 * paints a placeholder message. Artwork is shared through static caches, so widgets showing the
 * same album or artist reuse one bitmap. Album-art changes and widget enable or disable reset the
 * caches to -1 and null, which forces a reload. A widget whose skin version changed gets an error
 * view instead of content.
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

public class MediaAppWidgetProvider extends MediaAppWidgetProviderBase {
    
    /**
     * Created lazily by getInstance, where the lock keeps two threads from creating separate
     * instances.
     */
    private static MediaAppWidgetProvider instance;
    
    /**
     * Holds the album id that cachedBitmap was loaded for; -1 marks it empty, so resolveArtwork
     * reloads.
     */
    private static long cachedTrackId;
    /**
     * Holds the artist id that cachedAlbumBitmap was loaded for when artist art is preferred; -1
     * marks it empty.
     */
    private static long cachedAlbumId;
    private static Bitmap cachedBitmap = null;
    private static Bitmap cachedAlbumBitmap = null;
    
    public static synchronized MediaAppWidgetProvider getInstance() {
        if (instance == null) {
            instance = new MediaAppWidgetProvider();
        }
		return instance;
	}
    
    private static void showWrongVersionError(Context context, AppWidgetRemoteViews views) {
        views.hideAlbum();
        views.hideTrackNum();
        views.hideTitle();
        views.hideAlbumArt();
        views.hidePlayButton();
        views.hideNextButton();
        views.hidePrevButton();
        views.hideArtist();
        views.setInfoText(context.getText(R.string.appwidget_wrong_version_errortext));
    }
    
    /**
     * Fills every listed widget with the current track, queue position, play state and artwork.
     * The service values are read once before the loop because they are the same for every widget.
     */
    public static void updateFromService(MediaPlaybackService service, int[] widgetIds) {
        Resources resources = service.getResources();
        PlayerProSettings settings = PlayerProSettings.createDeferred(service);
        CharSequence errorState = null;
        String playerTrack = service.getTrackName();
        String playerArtist = MusicUtils.getArtistDisplayName(service, service.getArtistName());
        String playerAlbum = MusicUtils.getAlbumDisplayName(service, service.getAlbumName());
        int trackNumber = 1;
        int totalTrackCount = 1;

        // Without a track name, fall back to another title and show 1/1
        if (playerTrack == null) {
            playerTrack = service.getDefaultTrackName();
        } else {
            int positionOfNowPlaying = service.getQueuePosition();
            // One is added to the queue position for display, so position 0 in a queue of 5 shows
            // "1/5".
            positionOfNowPlaying = positionOfNowPlaying + 1;
            totalTrackCount = service.getQueueSize();
            trackNumber = positionOfNowPlaying;
        }
        
        String storageStatus = Environment.getExternalStorageState();
        
        // Storage errors take priority over an empty playlist: shared or unmounted storage reads
        // as busy, and removed storage as missing.
        if (storageStatus.equals(Environment.MEDIA_SHARED)
                || storageStatus.equals(Environment.MEDIA_UNMOUNTED)) {
            errorState = resources.getText(R.string.sdcard_busy_title);
        } else if (storageStatus.equals(Environment.MEDIA_REMOVED)) {
            errorState = resources.getText(R.string.sdcard_missing_title);
        } else if (playerTrack == null) {
            errorState = resources.getText(R.string.emptyplaylist);
        }
        
        // Get the data shared by all widgets once
        boolean isPlaying = MediaPlaybackService.isPlaying();
        long albumId = service.getAlbumId();
        long artistId = service.getArtistId();
        String artistName = service.getArtistName();
        boolean useEmbeddedArt = settings.isPreferEmbedded();
        String trackPath = service.getPath();
        
        int artworkWidth = resources.getDimensionPixelSize(R.dimen.appwidget_album_art);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(service);
        
        for (int w = 0; w < widgetIds.length; w++) {
            // A fresh view set is built per widget, since skin, background and art source are
            // per-widget settings.
            AppWidgetRemoteViews views = new AppWidgetRemoteViews(service, 0, settings, widgetIds[w]);
            if (!views.isVersionChanged()) {
                if (errorState != null) {
                    // Show error message
                    views.setCurrentTime(errorState);
                    views.setArtist("");
                    views.setAlbum("");
                    views.setTitle("--/--");
                } else {
                    // Normal state
                    views.setCurrentTime(playerTrack);
                    views.setArtist(playerArtist);
                    views.setAlbum(playerAlbum);
                    views.setTitle(String.valueOf(trackNumber) + "/" + String.valueOf(totalTrackCount));
                }

                int backgroundAlpha = settings.getWidgetBgAlpha(widgetIds[w]);
                views.setVolume(backgroundAlpha);
                views.updatePlayButton(isPlaying);

                views.setPlayIcon();
                views.setPrevButtonIcon();

                // Pick the artwork, reusing the cached one when it still applies
                boolean useArtistArt = settings.isWidgetPreferArtistArt(widgetIds[w]);
                // The caches hold the previous widget's result, so a second widget with the same
                // album and no embedded-art preference gets the same bitmap without a reload.
                Bitmap artArtwork = resolveArtwork(service, cachedBitmap, cachedTrackId, albumId,
                        cachedAlbumBitmap, cachedAlbumId, artistId, artistName,
                        useArtistArt, useEmbeddedArt, trackPath, artworkWidth);

                // Cache this result for the next widget
                if (useArtistArt) {
                    // Artist art and album art go into separate slots, so widgets that prefer
                    // different sources do not overwrite each other's cached id.
                    cachedAlbumBitmap = artArtwork;
                    cachedAlbumId = artistId;
                } else {
                    cachedBitmap = artArtwork;
                    cachedTrackId = albumId;
                }

                // resolveArtwork can return null when every source fails, and the widget then gets
                // the placeholder.
                if (artArtwork != null) {
                    views.setAlbumArt(artArtwork);
                } else {
                    views.setAlbumArtPlaceholder();
                }

                // Binds the buttons; the art and title open the player while it plays, else the browser.
                applyPlaybackState(views, isPlaying);

                widgetManager.updateAppWidget(widgetIds[w], views.loadSkin());
            } else {
                showWrongVersionError(service, views);
                widgetManager.updateAppWidget(widgetIds[w], views.loadSkin());
            }
        }
    }
    
    /**
     * Binds the playback buttons and makes the art and artist clicks depend on whether playback is
     * running.
     */
    private static void applyPlaybackState(AppWidgetRemoteViews views, boolean isPlaying) {
        views.setPlaybackClickHandlers();
        views.setAlbumArtOnClick(isPlaying);
        views.setArtistOnClick(isPlaying);
    }
    
    /**
     * Shows a text message with cleared artist and album, placeholder art, a not-playing button
     * and "--/--" in place of the track count; updateWidgets uses it for the initial text.
     */
    private static void showMessage(CharSequence message, AppWidgetRemoteViews views) {
        views.setCurrentTime(message);
        views.setArtist("");
        views.setAlbum("");
        views.setAlbumArtPlaceholder();
        views.updatePlayButton(false);
        views.setPlayIcon();
        views.setPrevButtonIcon();
        views.setTitle("--/--");
        applyPlaybackState(views, false);
    }

	@Override
	protected final void updateWidgets(Context context, int[] appWidgetIds) {
		Resources resources = context.getResources();
		final CharSequence pluginNotFoundText = resources
				.getText(R.string.widget_initial_text);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		
		if (appWidgetIds != null && appWidgetIds.length > 0) {
            PlayerProSettings settings = PlayerProSettings.createDeferred(context);
            for (int w = 0; w < appWidgetIds.length; w++) {
                AppWidgetRemoteViews views = new AppWidgetRemoteViews(context, 0, settings, appWidgetIds[w]);
                if (!views.isVersionChanged()) {
                    showMessage(pluginNotFoundText, views);
                } else {
                    showWrongVersionError(context,views);
                }
                widgetManager.updateAppWidget(appWidgetIds[w], views.loadSkin());
            }
		} else {
    	    // Without ids, the update targets this provider's component, which the manager applies
    	    // to all of its widgets; the views here are built without settings or a widget id.
    	    ComponentName component = new ComponentName(context, this.getClass());
    		AppWidgetRemoteViews views = new AppWidgetRemoteViews(context, 0, "ppo");
            showMessage(pluginNotFoundText, views);
    		widgetManager.updateAppWidget(component, views.loadSkin());
		}
	}
	
	
	public final void handleBroadcast(MediaPlaybackService service, String what) {
		int[] appWidgetIds = getWidgetIds(service);
    	// Nothing is drawn when no widget of this class is placed.
    	if (appWidgetIds.length > 0) {
            // Only these four actions redraw the widgets; any other action is ignored.
            if ("com.lorvirel.playerprolegacy.playbackcomplete".equals(what) ||
                    "com.lorvirel.playerprolegacy.metachanged".equals(what) ||
                    "com.lorvirel.playerprolegacy.queuechanged".equals(what) ||
                    "com.lorvirel.playerprolegacy.playstatechanged".equals(what)) {
                updateFromService(service, appWidgetIds);
            } else if ("com.lorvirel.playerprolegacy.albumartchanged".equals(what)) {
                // Both caches are cleared before redrawing, so resolveArtwork reloads the artwork
                // for every widget.
                cachedTrackId = -1;
                cachedAlbumId = -1;
                cachedBitmap = null;
                cachedAlbumBitmap = null;
                updateFromService(service, appWidgetIds);
            }
    	}
	}
	
	@Override
	protected final String getCommandName() {
		// sendUpdateBroadcast puts this name into the command extra.
		return "appwidgetupdate";
	}

    @Override
    protected final void clearCache() {
        // Both cache hooks restore the empty state, with ids at -1 and no bitmaps, so the next
        // update loads fresh art.
        cachedTrackId = -1;
        cachedAlbumId = -1;
        cachedBitmap = null;
        cachedAlbumBitmap = null;
    }

    @Override
    protected final void resetCache() {
        cachedTrackId = -1;
        cachedAlbumId = -1;
        cachedBitmap = null;
        cachedAlbumBitmap = null;
    }

}
