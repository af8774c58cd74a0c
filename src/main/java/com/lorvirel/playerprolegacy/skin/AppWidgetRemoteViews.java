/*
 * Builds and updates a single RemoteViews for a widget from a skin layout, where every setter
 * records its change on the one remoteViews instance that loadSkin hands back. Each setter first
 * checks that the skin supplies the relevant view id, treating 0 as absent. Where inherited flags
 * such as noArt, noRatings or showCounter say so, the setter hides the view instead of filling it.
 * Play, rating and repeat-one icons may be composed at runtime with BitmapHelper by tinting or
 * overlaying a foreground layer, and intermediate bitmaps are recycled once the result exists.
 * Click handlers wrap explicit PendingIntents that either open an activity or send a command
 * action to MediaPlaybackService.
 */
package com.lorvirel.playerprolegacy.skin;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.lorvirel.playerprolegacy.MediaPlaybackActivity;
import com.lorvirel.playerprolegacy.MediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicBrowserActivity;
import com.lorvirel.playerprolegacy.RemoteViewsHelper;
import com.lorvirel.playerprolegacy.artwork.BitmapHelper;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

public final class AppWidgetRemoteViews extends AbstractWidgetSkinHelper
{
	/**
	 * Field initializers run after the superclass constructor returns, so this reads the
	 * skinPackage and layoutId the superclass already stored; every setter below mutates this one
	 * instance.
	 */
	private RemoteViews remoteViews = new RemoteViews( skinPackage, layoutId );

	public AppWidgetRemoteViews( Context context, int layoutId, PlayerProSettings settings, int variant )
	{
		super( context, layoutId, settings, variant );
	}

	public AppWidgetRemoteViews( Context context, int layoutId, String skinPackage )
	{
		// Fixes the remaining superclass arguments (0 and five booleans) instead of taking a
		// PlayerProSettings, so the skin is chosen by package name alone.
		super( context, layoutId, skinPackage, 0, true, false, false, true, true );
	}

	public void setAlbumArt( Bitmap albumArt )
	{
		// There are three guards: a no-art layout, a skin without an art view (id 0), or noArt
		// set; only the last one hides the view, while the first two leave it untouched.
		if( !usingNoArtLayout )
		{
			if( ids.albumArtId != 0 )
			{
				if( !noArt )
				{
					remoteViews.setImageViewBitmap( ids.albumArtId, albumArt );
				}
				else
				{
					remoteViews.setViewVisibility( ids.albumArtId, View.GONE );
				}
			}
		}
	}
	public void setAlbumArtUri( Uri albumArt )
	{
		// Same guards as setAlbumArt, but the image is passed as a Uri, so the ImageView loads it
		// itself instead of receiving pixels.
		if( !usingNoArtLayout )
		{
			if( ids.albumArtId != 0 )
			{
				if( !noArt )
				{
					remoteViews.setImageViewUri( ids.albumArtId, albumArt );
				}
				else
				{
					remoteViews.setViewVisibility( ids.albumArtId, View.GONE );
				}
			}
		}
	}
	public void setInfoText( CharSequence text )
	{
		if( ids.errorTextId != 0 )
		{
			// Visibility is set on every call, so the text appears even if the view had been
			// hidden earlier.
			remoteViews.setViewVisibility( ids.errorTextId, View.VISIBLE );
			remoteViews.setTextViewText( ids.errorTextId, text );
		}
	}
	public void updatePlayButton( boolean isPlaying )
	{
		if( ids.controlPlayId != 0 )
		{
			int id = 0;
			int light = 0;
			// Playing shows the pause images and not playing shows the play images; light is the
			// optional foreground layer and stays 0 when the skin has none.
			if( isPlaying )
			{
				id = ids.pauseDrawableId;
				light = ids.pauseFgDrawableId;
			}
			else
			{
				id = ids.playDrawableId;
				light = ids.playFgDrawableId;
			}
			// A styleId that differs from ids.customColor selects tinting: the base and optional
			// light bitmaps are combined by BitmapHelper.tint and then recycled, so only the
			// output remains referenced by the RemoteViews.
			if( styleId != ids.customColor )
			{
				Bitmap bitmap = loadBitmap( id );
				Bitmap lightBitmap = light != 0 ? loadBitmap( light ) : null;
				Bitmap output = BitmapHelper.tint( bitmap, lightBitmap, ids.customColor, styleId );
				bitmap.recycle();
				if( lightBitmap != null )
				{
					lightBitmap.recycle();
				}
				remoteViews.setImageViewBitmap( ids.controlPlayId, output );
			}
			else
			{
				// Without tinting, a skin with a foreground layer still needs a composed bitmap,
				// which BitmapHelper.overlay produces.
				if( light != 0 )
				{
					Bitmap bitmap = loadBitmap( id );
					Bitmap lightBitmap = loadBitmap( light );
					Bitmap output = BitmapHelper.overlay( bitmap, lightBitmap );
					bitmap.recycle();
					lightBitmap.recycle();
					remoteViews.setImageViewBitmap( ids.controlPlayId, output );
				}
				else if( Build.VERSION.SDK_INT < 8 && ids.layeredControls )
				{
					// On SDK levels below 8 with layeredControls, the drawable is rasterized here
					// at its intrinsic size into an ARGB_8888 bitmap and sent as pixels instead of
					// as a resource id.
					Drawable drawable = widgetContext.getResources().getDrawable( id );
					int w = drawable.getIntrinsicWidth();
					int h = drawable.getIntrinsicHeight();
					Bitmap bitmap = Bitmap.createBitmap( w,  h, Bitmap.Config.ARGB_8888 );
					Canvas canvas = new Canvas( bitmap );
					drawable.setBounds( 0, 0, w, h );
					drawable.draw( canvas );
					remoteViews.setImageViewBitmap( ids.controlPlayId, bitmap );
				}
				else
				{
					// In the remaining case only the resource id is sent and no bitmap is created.
					remoteViews.setImageViewResource( ids.controlPlayId, id );
				}
			}
		}
	}

	public RemoteViews loadSkin()
	{
		// Returns the same instance all setters write to, not a copy, so it carries every change
		// made through this object.
		return remoteViews;
	}
	public void setVolume( int volume )
	{
		if( ids.rootViewId != 0 )
		{
			// Hands the volume value to RemoteViewsHelper.setTint for the root view; nothing
			// happens when the skin has no root id.
			RemoteViewsHelper.setTint( remoteViews, ids.rootViewId, volume );
		}
	}
	public void setCurrentTime( CharSequence currentTime )
	{
		if( ids.titleId != 0 )
		{
			// Writes the given text into the view at ids.titleId.
			remoteViews.setTextViewText( ids.titleId, currentTime );
		}
	}
	public void setAlbumArtOnClick( boolean nowPlayingScreen )
	{
		// Bound only when showProgress is set; true opens MediaPlaybackActivity and false opens
		// MusicBrowserActivity. Both use request code 0 and flags 0, but the intents name
		// different components, so they resolve to distinct PendingIntents.
		if( showProgress && ids.albumArtId != 0 )
		{
			if( nowPlayingScreen )
			{
				Intent intent = new Intent( hostContext, MediaPlaybackActivity.class );
				PendingIntent pitNoPl = PendingIntent.getActivity( hostContext, 0, intent, 0  );
				remoteViews.setOnClickPendingIntent( ids.albumArtId, pitNoPl );
			}
			else
			{
				Intent intent = new Intent( hostContext, MusicBrowserActivity.class );
				PendingIntent pitNoPl = PendingIntent.getActivity( hostContext, 0, intent, 0 );
				remoteViews.setOnClickPendingIntent( ids.albumArtId, pitNoPl );
			}
		}
	}
	public void hideArtist()
	{
		// Hides the view at ids.trackNumId.
		if( ids.trackNumId != 0 )
			remoteViews.setViewVisibility( ids.trackNumId, View.GONE );
	}
	public void updateRatingStars( int rating )
	{
		// Nothing is touched with a no-ratings layout or a missing ratings container; otherwise
		// the container's visibility follows noRatings before any star is set.
		if( !usingNoRatingsLayout )
		{
			if( ids.ratingsId != 0 )
			{
				int visibility = noRatings ? View.GONE : View.VISIBLE;
				remoteViews.setViewVisibility( ids.ratingsId, visibility );
				if( !noRatings )
				{
					if( ids.ratingIds != null )
					{
						// The rating is clamped to 0..5 because it serves as the split point in
						// loops that always run to 5, so ratingIds must hold at least five ids;
						// e.g. 7 becomes 5 and -2 becomes 0.
						if( rating < 0 )
						{
							rating = 0;
						}
						if( rating > 5 )
						{
							rating = 5;
						}
						Bitmap templateBitmap = ids.ratingFgDrawableId != 0 ? loadBitmap( ids.ratingFgDrawableId ) : null;
						// With a foreground template, the full and empty star bitmaps are each
						// composed once and then shared by every star view that needs them.
						if( templateBitmap != null )
						{
							Bitmap starOnBitmap = null;
							// The full star is built only when at least one star is on, and the
							// empty star only when at least one is off, so ratings of 0 or 5 load
							// one bitmap fewer.
							if( rating > 0 )
							{
								Bitmap starBitmap = loadBitmap( ids.ratingFullDrawableId );
								if( styleId != ids.customColor )
								{
									starOnBitmap = BitmapHelper.tint( starBitmap, templateBitmap, ids.customColor, styleId );
								}
								else
								{
									starOnBitmap = BitmapHelper.overlay( starBitmap, templateBitmap );
								}
								// The source is recycled only when the helper returned a new
								// bitmap, because the returned bitmap is what the star views
								// receive.
								if( starBitmap != starOnBitmap )
								{
									starBitmap.recycle();
								}
							}
							Bitmap starOffBitmap = null;
							if( rating < 5 )
							{
								Bitmap starBitmap = loadBitmap( ids.ratingEmptyDrawableId );
								starOffBitmap = BitmapHelper.overlay( starBitmap, templateBitmap );
								if( starBitmap != starOffBitmap )
								{
									starBitmap.recycle();
								}
							}
							templateBitmap.recycle();
							// For example, rating 3 gives ratingIds[0..2] the full star and
							// ratingIds[3..4] the empty one; a null bitmap is never assigned
							// because each loop runs only when its bitmap was built.
							for( int i = 0, n = rating; i < n; i++ )
							{
								remoteViews.setImageViewBitmap( ids.ratingIds[i], starOnBitmap );
							}
							for( int i = rating, n = 5; i < n; i++ )
							{
								remoteViews.setImageViewBitmap( ids.ratingIds[i], starOffBitmap );
							}
						}
						else
						{
							// Without a template, the plain full and empty resources are set using
							// the same split.
							for( int i = 0, n = rating; i < n; i++ )
							{
								remoteViews.setImageViewResource( ids.ratingIds[i], ids.ratingFullDrawableId );
							}
							for( int i = rating, n = 5; i < n; i++ )
							{
								remoteViews.setImageViewResource( ids.ratingIds[i], ids.ratingEmptyDrawableId );
							}
						}
					}
				}
			}
		}
	}
	public void setArtist( CharSequence artistName )
	{
		if( ids.artistId != 0 )
			remoteViews.setTextViewText( ids.artistId, artistName );
	}
	public void setArtistOnClick( boolean nowPlayingScreen )
	{
		// Bound to ids.titleId when showTime is set, with the same activity choice and
		// PendingIntent rules as setAlbumArtOnClick.
		if( showTime && ids.titleId != 0 )
		{
			if( nowPlayingScreen )
			{
				Intent intent = new Intent( hostContext, MediaPlaybackActivity.class );
				PendingIntent pitNoPl = PendingIntent.getActivity( hostContext, 0, intent, 0 );
				remoteViews.setOnClickPendingIntent( ids.titleId, pitNoPl );
			}
			else
			{
				Intent intent = new Intent( hostContext, MusicBrowserActivity.class );
				PendingIntent pitNoPl = PendingIntent.getActivity( hostContext, 0, intent, 0 );
				remoteViews.setOnClickPendingIntent( ids.titleId, pitNoPl );
			}
		}
	}
	public void hideAlbum()
	{
		// Hides the view at ids.titleId.
		if( ids.titleId != 0 )
			remoteViews.setViewVisibility( ids.titleId, View.GONE );
	}
	public void setAlbum( CharSequence albumName )
	{
		if( ids.albumId != 0 )
			remoteViews.setTextViewText( ids.albumId, albumName );
	}
	public void setShuffleState( int shuffleMode )
	{
		if( ids.controlShuffleId != 0 )
		{
			// showCounter decides whether shuffle is shown at all; when shown, mode 0 gets the
			// normal image and any other mode gets the pressed image.
			if( showCounter )
			{
				remoteViews.setViewVisibility( ids.controlShuffleId, View.VISIBLE );
				if( shuffleMode == 0 )
					remoteViews.setImageViewResource( ids.controlShuffleId, ids.shuffleDrawableId );
				else
					remoteViews.setImageViewResource( ids.controlShuffleId, ids.shufflePressedDrawableId );
			}
			else
			{
				remoteViews.setViewVisibility( ids.controlShuffleId, View.GONE );
			}
		}
	}
	public void setTitle( CharSequence trackName )
	{
		// The track name goes into the view at ids.trackNumId.
		if( ids.trackNumId != 0 )
			remoteViews.setTextViewText( ids.trackNumId, trackName );
	}
	public void hideTitle()
	{
		// Hides the view at ids.albumId.
		if( ids.albumId != 0 )
			remoteViews.setViewVisibility( ids.albumId, View.GONE );
	}
	public void setRepeatState( int repeatMode )
	{
		if( ids.controlRepeatId != 0 )
		{
			// Also governed by showCounter: mode 2 shows the pressed image, mode 1 a
			// repeat-current image, and any other value the plain repeat image.
			if( showCounter )
			{
				remoteViews.setViewVisibility( ids.controlRepeatId, View.VISIBLE );
				if( repeatMode == 2 )
				{
					remoteViews.setImageViewResource( ids.controlRepeatId, ids.repeatPressedDrawableId );
				}
				else if( repeatMode == 1 )
				{
					// For mode 1, a foreground template triggers composition, using tintOverlay
					// when styleId differs from ids.customColor and overlay otherwise; without a
					// template the layer resource is used directly.
					Bitmap templateBitmap = ids.repeatCurrentFgDrawableId != 0 ? loadBitmap( ids.repeatCurrentFgDrawableId ) : null;
					if( templateBitmap != null )
					{
						Bitmap buttonBitmap = loadBitmap( ids.repeatCurrentLayerDrawableId );
						Bitmap repeatOneOnBitmap;
						if( styleId != ids.customColor )
						{
							repeatOneOnBitmap = BitmapHelper.tintOverlay( buttonBitmap, templateBitmap, ids.customColor, styleId, true );
						}
						else
						{
							repeatOneOnBitmap = BitmapHelper.overlay( buttonBitmap, templateBitmap );
						}
						
						// Same recycling rule as the rating stars: the source is freed only when a
						// separate result came back.
						if( buttonBitmap != repeatOneOnBitmap )
						{
							buttonBitmap.recycle();
						}
						templateBitmap.recycle();
						remoteViews.setImageViewBitmap( ids.controlRepeatId, repeatOneOnBitmap );
					}
					else
					{
						remoteViews.setImageViewResource( ids.controlRepeatId, ids.repeatCurrentLayerDrawableId );
					}
				}
				else
				{
					remoteViews.setImageViewResource( ids.controlRepeatId, ids.repeatDrawableId );
				}
			}
			else
			{
				remoteViews.setViewVisibility( ids.controlRepeatId, View.GONE );
			}
		}
	}
	public void hideTrackNum()
	{
		// Hides the view at ids.artistId.
		if( ids.artistId != 0 )
			remoteViews.setViewVisibility( ids.artistId, View.GONE );
	}
	public void hideAlbumArtContainer()
	{
		// Hides the ratings container, with the same no-ratings-layout guard that
		// updateRatingStars uses.
		if( !usingNoRatingsLayout && ids.ratingsId != 0 )
			remoteViews.setViewVisibility( ids.ratingsId, View.GONE );
	}
	public void hideShuffleAndRepeat()
	{
		if( ids.controlShuffleId != 0 )
			remoteViews.setViewVisibility( ids.controlShuffleId, View.GONE );
		if( ids.controlRepeatId != 0 )
			remoteViews.setViewVisibility( ids.controlRepeatId, View.GONE );
	}
	public void hidePlayButton()
	{
		if( ids.controlPlayId != 0 )
			remoteViews.setViewVisibility( ids.controlPlayId, View.GONE );
	}
	public void setPlayIcon()
	{
		// Sets the image of the next button from ids.nextDrawableId.
		if( ids.controlNextId != 0 )
			remoteViews.setImageViewResource( ids.controlNextId, ids.nextDrawableId );
	}
	public void hideNextButton()
	{
		if( ids.controlNextId != 0 )
			remoteViews.setViewVisibility( ids.controlNextId,  View.GONE );
	}
	public void setPrevButtonIcon()
	{
		if( ids.controlPrevId != 0 )
			remoteViews.setImageViewResource( ids.controlPrevId, ids.prevDrawableId );
	}
	public void hidePrevButton()
	{
		if( ids.controlPrevId != 0 )
			remoteViews.setViewVisibility( ids.controlPrevId,  View.GONE );
	}
	public void hideAlbumArt()
	{
		if( !usingNoArtLayout )
		{
			// Unlike setAlbumArt, this hides the view whatever noArt says.
			if( ids.albumArtId != 0 )
				remoteViews.setViewVisibility( ids.albumArtId, View.GONE );
		}
	}
	public void setAlbumArtPlaceholder()
	{
		// Shows ids.albumArtUnknownId, with the same guards and noArt handling as setAlbumArt.
		if( !usingNoArtLayout )
		{
			if( ids.albumArtId != 0 )
			{
				if( !noArt )
				{
					remoteViews.setImageViewResource( ids.albumArtId, ids.albumArtUnknownId );
				}
				else
				{
					remoteViews.setViewVisibility( ids.albumArtId, View.GONE );
				}
			}
		}
	}
	public void setShuffleRepeatClickHandlers()
	{
		// Bound only when showCounter is set, matching the condition under which setShuffleState
		// and setRepeatState show these buttons.
		if( showCounter )
		{
			// Shuffle
			ComponentName mediaPlaybackService = new ComponentName( hostContext, MediaPlaybackService.class );
			if( ids.controlShuffleId != 0 )
			{
				Intent shuffleIntent = new Intent( "com.lorvirel.playerprolegacy.musicservicecommand.shuffle" );
				shuffleIntent.setComponent( mediaPlaybackService );
				// Every command PendingIntent here uses request code 0, but PendingIntent matching
				// compares actions, so the shuffle and repeat intents do not replace each other.
				PendingIntent shufflePendingIntent = PendingIntent.getService( hostContext, 0, shuffleIntent, 0 );
				remoteViews.setOnClickPendingIntent( ids.controlShuffleId, shufflePendingIntent );
			}
			// Repeat
			if( ids.controlRepeatId != 0 )
			{
				Intent repeatIntent = new Intent( "com.lorvirel.playerprolegacy.musicservicecommand.repeat" );
				repeatIntent.setComponent( mediaPlaybackService );
				PendingIntent repeatPendingIntent = PendingIntent.getService( hostContext, 0, repeatIntent, 0 );
				remoteViews.setOnClickPendingIntent( ids.controlRepeatId, repeatPendingIntent );
			}
		}
	}
	public void setRatingClickHandlers()
	{
		// ratingIds must hold at least five ids: star i, counting from 0, sends the setrating
		// command numbered i+1.
		if( !noRatings && ids.ratingIds != null )
		{
			ComponentName mediaPlaybackService = new ComponentName( hostContext, MediaPlaybackService.class );
			// Rating 1 star
			Intent setRating1Intent = new Intent( "com.lorvirel.playerprolegacy.musicservicecommand.setrating1" );
			setRating1Intent.setComponent( mediaPlaybackService );
			PendingIntent setRating1PendingIntent = PendingIntent.getService( hostContext, 0, setRating1Intent, 0 );
			remoteViews.setOnClickPendingIntent( ids.ratingIds[0], setRating1PendingIntent );
			// Rating 2 stars
			Intent setRating2Intent = new Intent( "com.lorvirel.playerprolegacy.musicservicecommand.setrating2" );
			setRating2Intent.setComponent( mediaPlaybackService );
			PendingIntent setRating2PendingIntent = PendingIntent.getService( hostContext, 0, setRating2Intent, 0 );
			remoteViews.setOnClickPendingIntent( ids.ratingIds[1], setRating2PendingIntent );
			// Rating 3 stars
			Intent setRating3Intent = new Intent( "com.lorvirel.playerprolegacy.musicservicecommand.setrating3" );
			setRating3Intent.setComponent( mediaPlaybackService );
			PendingIntent setRating3PendingIntent = PendingIntent.getService( hostContext, 0, setRating3Intent, 0 );
			remoteViews.setOnClickPendingIntent( ids.ratingIds[2], setRating3PendingIntent );
			// Rating 4 stars
			Intent setRating4Intent = new Intent( "com.lorvirel.playerprolegacy.musicservicecommand.setrating4" );
			setRating4Intent.setComponent( mediaPlaybackService );
			PendingIntent setRating4PendingIntent = PendingIntent.getService( hostContext, 0, setRating4Intent, 0 );
			remoteViews.setOnClickPendingIntent( ids.ratingIds[3], setRating4PendingIntent );
			// Rating 5 stars
			Intent setRating5Intent = new Intent( "com.lorvirel.playerprolegacy.musicservicecommand.setrating5" );
			setRating5Intent.setComponent( mediaPlaybackService );
			PendingIntent setRating5PendingIntent = PendingIntent.getService( hostContext, 0, setRating5Intent, 0 );
			remoteViews.setOnClickPendingIntent( ids.ratingIds[4], setRating5PendingIntent );
		}
	}
	public void setPlaybackClickHandlers()
	{
		// Not gated by any display flag; play, next and previous are each bound only when their
		// view id is nonzero.
		ComponentName mediaPlaybackService = new ComponentName( hostContext, MediaPlaybackService.class );
		// Play / Pause
		if( ids.controlPlayId != 0 )
		{
			// One toggle command serves both states, so this binding does not need to change when
			// updatePlayButton swaps the icon.
			Intent pauseIntent = new Intent( "com.lorvirel.playerprolegacy.musicservicecommand.togglepause" );
			pauseIntent.setComponent( mediaPlaybackService );
			PendingIntent pausePendingIntent = PendingIntent.getService( hostContext, 0, pauseIntent, 0 );
			remoteViews.setOnClickPendingIntent( ids.controlPlayId, pausePendingIntent );
		}
		// Next
		if( ids.controlNextId != 0 )
		{
			Intent nextIntent = new Intent( "com.lorvirel.playerprolegacy.musicservicecommand.next" );
			nextIntent.setComponent( mediaPlaybackService );
			PendingIntent nextPendingIntent = PendingIntent.getService( hostContext, 0, nextIntent, 0 );
			remoteViews.setOnClickPendingIntent( ids.controlNextId, nextPendingIntent );
		}
		// Previous
		if( ids.controlPrevId != 0 )
		{
			Intent previousIntent = new Intent( "com.lorvirel.playerprolegacy.musicservicecommand.previous" );
			previousIntent.setComponent( mediaPlaybackService );
			PendingIntent previousPendingIntent = PendingIntent.getService( hostContext, 0, previousIntent, 0 );
			remoteViews.setOnClickPendingIntent( ids.controlPrevId, previousPendingIntent );
		}
	}
}
