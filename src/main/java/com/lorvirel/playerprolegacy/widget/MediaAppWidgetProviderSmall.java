/*
 * Builds and pushes the remote views for the small home screen widget. performUpdate fills every
 * given widget id with the service's current track name, artist, play state and artwork, or with
 * an SD card or empty playlist message. updateWidgets shows a fixed initial text instead.
 * handleBroadcast maps playback broadcast actions to performUpdate, and empties the artwork cache
 * first when album art changed. The cached ids and bitmaps are static, so all widget ids share
 * them and they carry over between calls.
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

public class MediaAppWidgetProviderSmall extends MediaAppWidgetProviderBase {
    /**
     * Lazily created singleton. getInstance is synchronized, so concurrent first calls still
     * create only one instance.
     */
    private static MediaAppWidgetProviderSmall instance = null;

    /**
     * Artwork cache state handed to resolveArtwork on each update. An id of -1 with a null bitmap
     * means nothing is cached.
     */
    private static long cachedTrackId;
    private static long cachedAlbumId;
    private static Bitmap cachedBitmap = null;
    private static Bitmap cachedAlbumBitmap = null;

    public synchronized static MediaAppWidgetProviderSmall getInstance() {
        if (instance == null) {
            instance = new MediaAppWidgetProviderSmall();
        }
        return instance;
    }

    /**
     * Used when AppWidgetRemoteViews reports isVersionChanged. It hides the album, track number,
     * art and all three buttons, leaving only the error text.
     */
    private static void showWrongVersionError(final Context context, AppWidgetRemoteViews updateViews) {
        updateViews.hideAlbum();
        updateViews.hideTrackNum();
        updateViews.hideAlbumArt();
        updateViews.hidePlayButton();
        updateViews.hideNextButton();
        updateViews.hidePrevButton();
        updateViews.setInfoText(context.getText(R.string.appwidget_wrong_version_errortext));
    }

    /**
     * An empty widgets array updates nothing. Values shared by all widgets are read once before
     * the loop. Only the per-widget settings, background alpha and the artist-art choice, are read
     * inside it.
     */
    public static void performUpdate(final MediaPlaybackService service, int[] widgets) {
        Resources resources = service.getResources();
        PlayerProSettings settings = PlayerProSettings.createDeferred(service);
        // Initialize the current status data
        String currentTime = service.getTrackName();
        // A null track name falls back to the service's default name.
        if (currentTime == null) {
            currentTime = service.getDefaultTrackName();
        }
        String allArtists = MusicUtils.getArtistDisplayName(service, service.getArtistName());
        CharSequence errorMessage = null;
        String externalStorageState = Environment.getExternalStorageState();
        // Storage state takes priority: shared or unmounted storage shows the busy title, removed
        // storage shows the missing title, and only after that is the empty playlist text
        // considered.
        if (externalStorageState.equals(Environment.MEDIA_SHARED) ||
                externalStorageState.equals(Environment.MEDIA_UNMOUNTED)) {
            errorMessage = resources.getText(R.string.sdcard_busy_title);
        } else if (externalStorageState.equals(Environment.MEDIA_REMOVED)) {
            errorMessage = resources.getText(R.string.sdcard_missing_title);
        } else if (currentTime == null) {
            errorMessage = resources.getText(R.string.emptyplaylist);
        }
        boolean isPlaying = MediaPlaybackService.isPlaying();
        long currentAlbumId = service.getAlbumId();
        long currentTrackId = service.getTrackId();
        String artistName = service.getArtistName();
        boolean preferEmbedded = settings.isPreferEmbedded();
        String path = service.getPath();

        int albumArtWidth = resources.getDimensionPixelSize(R.dimen.appwidget_album_art_small);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(service);
        // Fill in the widgets
        for (int i = 0; i < widgets.length; i++) {
            AppWidgetRemoteViews updateViews = new AppWidgetRemoteViews(service, 1, settings, widgets[i]);
            if (!updateViews.isVersionChanged()) {
                // On error the message takes the place of the track name, and the artist line is
                // blanked.
                if (errorMessage != null) {
                    updateViews.setCurrentTime(errorMessage);
                    updateViews.setArtist("");
                } else {
                    updateViews.setCurrentTime(currentTime);
                    updateViews.setArtist(allArtists);
                }

                updateViews.setVolume(settings.getWidgetBgAlpha(widgets[i]));
                updateViews.updatePlayButton(isPlaying);
                updateViews.setPlayIcon();
                updateViews.setPrevButtonIcon();

                // The result is stored in one of the two cache slots depending on this widget's
                // preferArtist setting. With several widgets, each later widget in the loop sees
                // what the earlier ones stored.
                boolean preferArtist = settings.isWidgetPreferArtistArt(widgets[i]);
                Bitmap b = resolveArtwork(service, cachedBitmap, cachedTrackId, currentAlbumId, cachedAlbumBitmap, cachedAlbumId, currentTrackId,
                        artistName, preferArtist, preferEmbedded, path, albumArtWidth);
                if (preferArtist) {
                    cachedAlbumBitmap = b;
                    cachedAlbumId = currentTrackId;
                } else {
                    cachedBitmap = b;
                    cachedTrackId = currentAlbumId;
                }

                // Without a bitmap the placeholder art is shown instead.
                if (b != null) {
                    updateViews.setAlbumArt(b);
                } else {
                    updateViews.setAlbumArtPlaceholder();
                }
                updatePlayState(updateViews, isPlaying);
            } else {
                showWrongVersionError(service, updateViews);
            }
            // Each widget is pushed on its own, including those showing the version error.
            appWidgetManager.updateAppWidget(widgets[i], updateViews.loadSkin());
        }
    }

    /**
     * The album art and artist click actions depend on whether playback is running.
     */
    private static void updatePlayState(AppWidgetRemoteViews views, boolean isPlaying) {
        views.setPlaybackClickHandlers();
        views.setAlbumArtOnClick(isPlaying);
        views.setArtistOnClick(isPlaying);
    }

    /**
     * Used by both branches of updateWidgets. It shows the message in the track line with a blank
     * artist, placeholder art and the paused play button.
     */
    private static void showMessage(CharSequence message, AppWidgetRemoteViews views) {
        views.setCurrentTime(message);
        views.setArtist("");
        views.setAlbumArtPlaceholder();
        views.updatePlayButton(false);
        views.setPlayIcon();
        views.setPrevButtonIcon();

        updatePlayState(views, false);
    }

    @Override
    protected final void updateWidgets(Context context, int[] appWidgetIds) {
        CharSequence msg = context.getResources().getText(R.string.widget_initial_text);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // With no ids, the views are built from the fixed "ppo" argument instead of per-widget
        // settings. Passing the provider's ComponentName to updateAppWidget updates every instance
        // of this provider.
        if (appWidgetIds == null || appWidgetIds.length <= 0) {
            AppWidgetRemoteViews views = new AppWidgetRemoteViews(context, 1, "ppo");
            showMessage(msg, views);
            appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views.loadSkin());
        } else {
            PlayerProSettings settings = PlayerProSettings.createDeferred(context);
            // Each id gets views built from its own settings. A version mismatch shows the error
            // instead of the message.
            for (int i = 0; i < appWidgetIds.length; i++) {
                AppWidgetRemoteViews updateViews = new AppWidgetRemoteViews(context, 1, settings, appWidgetIds[i]);
                if (!updateViews.isVersionChanged()) {
                    showMessage(msg, updateViews);
                } else {
                    showWrongVersionError(context, updateViews);
                }
                appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews.loadSkin());
            }
        }
    }

    @Override
    protected final String getCommandName() {
        // Fixed command string for the small widget's updates.
        return "appwidgetsmallupdate";
    }

    /**
     * Does nothing when no small widgets exist. Playback complete, meta changed and play state
     * changed refresh at once, album art changed empties the cache first so new art is loaded, and
     * any other action is ignored.
     */
    public final void handleBroadcast(MediaPlaybackService service, String action) {
        int[] widgets = getWidgetIds(service);
        if (widgets.length > 0) {
            if ("com.lorvirel.playerprolegacy.playbackcomplete".equals(action)
                    || "com.lorvirel.playerprolegacy.metachanged".equals(action)
                    || "com.lorvirel.playerprolegacy.playstatechanged".equals(action)) {
                performUpdate(service, widgets);
            } else if ("com.lorvirel.playerprolegacy.albumartchanged".equals(action)) {
                cachedTrackId = -1;
                cachedAlbumId = -1;
                cachedBitmap = null;
                cachedAlbumBitmap = null;
                performUpdate(service, widgets);
            }
        }
    }

    @Override
    protected final void clearCache() {
        // This is the same reset done by resetCache and by the albumartchanged branch.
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
