/*
 * Shared base for the widget providers. onUpdate paints the subclass's placeholder through
 * updateWidgets, then broadcasts the subclass's command with the widget ids under the
 * music-service command action. The class also removes per-widget settings on deletion, routes
 * enable and disable to the subclasses' cache hooks, and resolves artwork against a cache the
 * caller passes in.
 */
package com.lorvirel.playerprolegacy.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lorvirel.playerprolegacy.artwork.AlbumArtHelper;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper;
import com.lorvirel.playerprolegacy.artwork.ArtworkRetriever;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

public abstract class MediaAppWidgetProviderBase extends AppWidgetProvider {

    protected abstract void updateWidgets(Context context, int[] appWidgetIds);
    
    /**
     * Lists the placed widgets of the concrete subclass, since the component is built from
     * getClass().
     */
    protected final int[] getWidgetIds(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName component = new ComponentName(context, this.getClass());
        return widgetManager.getAppWidgetIds(component);
    }
    
    protected abstract String getCommandName();
	
	/**
	 * FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime, so
	 * manifest-declared receivers are not started by this broadcast.
	 */
	public final void sendUpdateBroadcast(Context context, int[] appWidgetIds) {
		Intent update = new Intent("com.lorvirel.playerprolegacy.musicservicecommand");
		update.putExtra("command", getCommandName());
		update.putExtra("appWidgetIds", appWidgetIds);
		update.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		context.sendBroadcast(update);
	}

    protected abstract void clearCache();
    
    protected abstract void resetCache();
    
    /**
     * Returns the artist or album bitmap, reusing the cached one when it still applies.
     */
    protected static Bitmap resolveArtwork(Context context,
            Bitmap cachedBitmap, long cachedTrackId, long albumId,
            Bitmap cachedAlbumBitmap, long cachedAlbumId, long artistId,
            String artistName, boolean useArtistArt, boolean useEmbeddedArt,
            String trackPath, int artworkWidth) {
        // Artist art reloads only when its cache is empty or holds another artist. Album art also
        // reloads when embedded art is preferred or the track has no album art. For example,
        // cachedTrackId 42 and albumId 42, with no embedded preference and album art present,
        // return cachedBitmap.
        boolean useAlbumArt = (useArtistArt) ? (cachedAlbumId == -1 || cachedAlbumId != artistId)
                : (useEmbeddedArt || cachedTrackId == -1 || cachedTrackId != albumId || AlbumArtHelper
                        .hasNoAlbumArt(trackPath, albumId));
        if (useAlbumArt) {
            Bitmap result = null;
            // Sources are tried in the order artist image, embedded picture, then sized album art,
            // each only while the result is still null, so the result can end up null.
            if (useArtistArt) {
                result = ArtworkHelper.getArtistBitmap(artistId, artistName,
                        ImageSize.LARGE, artworkWidth, artworkWidth);
            }
            if (result == null && useEmbeddedArt && trackPath != null) {
                result = ArtworkRetriever.loadBitmap(context, trackPath,
                        artworkWidth, artworkWidth);
            }
            if (result == null) {
                result = AlbumArtHelper.getAlbumArtSized(context, trackPath,
                        albumId, artworkWidth, artworkWidth);
            }
            return result;
        } else {
            if (useArtistArt) {
                return cachedAlbumBitmap;
            } else {
                return cachedBitmap;
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Remove all relevant preferences from storage.
        PlayerProSettings settings = PlayerProSettings.createDeferred(context);
        // Settings are removed for every id before a single applyChanges call writes them.
        for (int widgetId : appWidgetIds) {
            settings.removeWidgetPrefs(widgetId);
        }
        settings.applyChanges();
    }
    
    @Override
    public void onDisabled(Context context) {
        clearCache();
    }

    @Override
    public void onEnabled(Context context) {
        resetCache();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // A null or empty id list is replaced by all placed widgets of this provider.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            appWidgetIds = getWidgetIds(context);
        }

        updateWidgets(context, appWidgetIds);
        sendUpdateBroadcast(context, appWidgetIds);
    }
    
}
