/*
 * Preference row that draws a preview of a widget skin over a grayscale copy of the wallpaper,
 * filled with the current track from the playback service. The widget type from XML fixes the row,
 * frame and artwork sizes. onCreateView builds the skin through WidgetSkinHelper only once an item
 * name is set, and onBindView fills its text lines, controls, rating and artwork. Each setter
 * stores one option and calls notifyChanged so the list redraws the row. Artwork is cached by
 * album id, or by artist id when byTrack is set, so repeated binds do not reload it.
 */
package com.lorvirel.playerprolegacy.settings;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.AlbumArtHelper;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper;
import com.lorvirel.playerprolegacy.artwork.ArtworkRetriever;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;
import com.lorvirel.playerprolegacy.drawable.GrayscaleScaleDrawable;
import com.lorvirel.playerprolegacy.skin.WidgetSkinHelper;

public class WidgetPreviewPreference extends Preference {
   private PlayerProSettings settings;
   private String itemName;
   private WidgetSkinHelper widgetView;
   /**
    * Playback service that supplies the preview data. It is null until setTrack receives a
    * service, and while it is null onBindView draws only the wallpaper.
    */
   private IMediaPlaybackService track;
   private Context context;
   /**
    * When true, artwork comes from the artist image and is cached with cachedTrackId; otherwise
    * album art is cached with cachedAlbumId.
    */
   private boolean byTrack;
   /**
    * Read from the first styled attribute. Values 0 to 4 select a size set in the constructor; any
    * other value throws.
    */
   private int widgetType;
   private boolean showTitle;
   private boolean showAlbum;
   private boolean showArtwork;
   private boolean showRatingBar;
   private boolean showDuration;
   /**
    * Handed to WidgetSkinHelper when the skin is built; setItemName resets it to 0.
    */
   private int trackIndex;
   /**
    * Set through setRating and passed to setBackgroundAlpha on every bind.
    */
   private int rating;
   /**
    * -1 means no album art is cached yet, which forces a reload on the next bind.
    */
   private long cachedAlbumId;
   private Bitmap cachedAlbumArt;
   private long cachedTrackId;
   private Bitmap cachedTrackArt;
   /**
    * Row height in pixels, used by onCreateView. innerPreviewSize is the height of the inner
    * frame, and albumArtSize is the requested artwork width and height, which is -1 for type 0.
    */
   private int previewSize;
   private int innerPreviewSize;
   private int albumArtSize;

   public WidgetPreviewPreference(Context context, AttributeSet attrs) {
      this((Context)context, attrs, 0);
   }

   public WidgetPreviewPreference(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      // The array is recycled right after the type is read, as TypedArray requires.
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WidgetPreviewPreference, defStyle, 0);
      this.widgetType = a.getInt(0, 0);
      a.recycle();
      this.setLayoutResource(R.layout.settings_appwidget);
      this.context = context;
      this.settings = PlayerProSettings.createDeferred(context);
      this.cachedAlbumId = -1L;
      this.trackIndex = 0;
      this.showArtwork = false;
      this.cachedAlbumArt = null;
      Resources res = this.context.getResources();
      // Type 0 gets no artwork size (-1); types 1 to 4 each use their own dimension set.
      switch(this.widgetType) {
      case 0:
         this.previewSize = res.getDimensionPixelSize(R.dimen.appwidget_preview);
         this.innerPreviewSize = res.getDimensionPixelSize(R.dimen.appwidget_inner_preview);
         this.albumArtSize = -1;
         break;
      case 1:
         this.previewSize = res.getDimensionPixelSize(R.dimen.appwidget_preview_small);
         this.innerPreviewSize = res.getDimensionPixelSize(R.dimen.appwidget_inner_preview_small);
         this.albumArtSize = res.getDimensionPixelSize(R.dimen.appwidget_album_art_small);
         break;
      case 2:
         this.previewSize = res.getDimensionPixelSize(R.dimen.appwidget_preview_medium);
         this.innerPreviewSize = res.getDimensionPixelSize(R.dimen.appwidget_inner_preview_medium);
         this.albumArtSize = res.getDimensionPixelSize(R.dimen.appwidget_album_art_medium);
         break;
      case 3:
         this.previewSize = res.getDimensionPixelSize(R.dimen.appwidget_preview_plus);
         this.innerPreviewSize = res.getDimensionPixelSize(R.dimen.appwidget_inner_preview_plus);
         this.albumArtSize = res.getDimensionPixelSize(R.dimen.appwidget_album_art_plus);
         break;
      case 4:
         this.previewSize = res.getDimensionPixelSize(R.dimen.appwidget_preview_large);
         this.innerPreviewSize = res.getDimensionPixelSize(R.dimen.appwidget_inner_preview_large);
         this.albumArtSize = res.getDimensionPixelSize(R.dimen.appwidget_album_art_large);
         break;
      default:
         // An unknown type fails when the preference is inflated, not later during drawing.
         throw new IllegalArgumentException("widget type unknown");
      }

   }

   public final void refresh() {
      this.notifyChanged();
   }

   public final void setRating(int rating) {
      this.rating = rating;
      this.notifyChanged();
   }

   /**
    * Only a non-null service triggers a redraw. Passing null clears the field without refreshing,
    * so the old preview stays until another notifyChanged.
    */
   public final void setTrack(IMediaPlaybackService track) {
      this.track = track;
      if(this.track != null) {
         this.notifyChanged();
      }

   }

   /**
    * Because onCreateView builds the skin only when itemName is set, setting a name is what makes
    * the skin appear. It also resets trackIndex to 0.
    */
   public final void setItemName(String name) {
      this.itemName = name;
      this.trackIndex = 0;
      this.notifyChanged();
   }

   public final void setShowTitle(boolean show) {
      this.showTitle = show;
      this.notifyChanged();
   }

   public final void setTrackIndex(int index) {
      this.trackIndex = index;
      this.notifyChanged();
   }

   public final void setShowAlbum(boolean show) {
      this.showAlbum = show;
      this.notifyChanged();
   }

   public final void setShowArtwork(boolean show) {
      this.showArtwork = show;
      this.notifyChanged();
   }

   public final void setShowRatingBar(boolean show) {
      this.showRatingBar = show;
      this.notifyChanged();
   }

   public final void setShowDuration(boolean show) {
      this.showDuration = show;
      this.notifyChanged();
   }

   public final void setByTrack(boolean bytrack) {
      this.byTrack = bytrack;
      this.notifyChanged();
   }

   /**
    * convertView is ignored and a new row is always created and bound. Options read in
    * onCreateView, such as item name or track index, therefore take effect on every redraw.
    */
   public View getView(View convertView, ViewGroup parent) {
      View view = this.onCreateView(parent);
      this.onBindView(view);
      return view;
   }

   public void onBindView(View view) {
      super.onBindView(view);
      // The grayscale wallpaper background is applied on every bind, even before a track or skin
      // exists.
      WallpaperManager wm = WallpaperManager.getInstance(this.context);
      if(wm != null) {
         view.setBackgroundDrawable(new GrayscaleScaleDrawable(wm.getDrawable(), false));
      }

      // Both a service and a built skin are needed; without either, only the background is drawn.
      if(this.track != null && this.widgetView != null) {
         Resources res = this.context.getResources();
         String titleName = null;

         try {
            titleName = this.track.getTrackName();
         } catch (RemoteException ex) {
            Log.e("WidgetPreviewPreference", "Error: ", ex);
         }

         // Each remote getter has its own try, so one failure keeps the other values. Artist and
         // album fall back to "<unknown>" before the display-name lookup.
         String artistName = "<unknown>";
         try {
            artistName = this.track.getArtistName();
         } catch (RemoteException ex) {
            Log.e("WidgetPreviewPreference", "Error: ", ex);
         }
         String artistText = MusicUtils.getArtistDisplayName(this.context, artistName);

         String albumName = "<unknown>";
         try {
            albumName = this.track.getAlbumName();
         } catch (RemoteException ex) {
            Log.e("WidgetPreviewPreference", "Error: ", ex);
         }
         String albumText = MusicUtils.getAlbumDisplayName(this.context, albumName);

         String trackNumberText;
         // A null track name switches to the display title and a fixed 1/1 counter. Otherwise the
         // counter is the 1-based queue position over the queue size, so position 3 of 12 shows
         // 4/12, and a remote error shows --/--.
         if(titleName == null) {
            try {
               titleName = this.track.getDisplayTitle();
            } catch (RemoteException ex) {
               Log.e("WidgetPreviewPreference", "Error: ", ex);
            }

            trackNumberText = "1/1";
         } else {
            try {
               int position = this.track.getQueuePosition() + 1;
               int queueSize = this.track.getQueueSize();
               trackNumberText = String.valueOf(position) + "/" + String.valueOf(queueSize);
            } catch (RemoteException ex) {
               Log.e("WidgetPreviewPreference", "Error: ", ex);
               trackNumberText = "--/--";
            }
         }

         // message shown instead of the track details, if any
         CharSequence message = null;
         // Shared or unmounted storage shows the busy message, and removed storage shows the
         // missing message. Otherwise, a title that is still null after the fallback shows the
         // empty-playlist text, and any message hides the artist and album lines.
         String storageState = Environment.getExternalStorageState();
         if(!storageState.equals("shared") && !storageState.equals("unmounted")) {
            if(storageState.equals("removed")) {
               message = res.getText(R.string.sdcard_missing_title);
            } else if(titleName == null) {
               message = res.getText(R.string.emptyplaylist);
            }
         } else {
            message = res.getText(R.string.sdcard_busy_title);
         }

         if(message != null) {
            this.widgetView.setFirstLine(message);
            this.widgetView.setSecondLineVisible(false);
            this.widgetView.setThirdLineVisible(false);
            this.widgetView.setFourthLine("--/--");
         } else {
            this.widgetView.setFirstLine(titleName);
            this.widgetView.setSecondLineVisible(true);
            this.widgetView.setSecondLine(artistText);
            this.widgetView.setThirdLineVisible(true);
            this.widgetView.setThirdLine(albumText);
            this.widgetView.setFourthLine(trackNumberText);
         }

         // One listener instance is shared by the play/pause, shuffle, repeat and rating bindings.
         WidgetPreviewChangeListener listener = new WidgetPreviewChangeListener(this);
         this.widgetView.setBackgroundAlpha(this.rating);
         this.widgetView.bindPlayPause(this.track, listener);
         this.widgetView.bindShuffle(this.track, listener);
         this.widgetView.bindRepeat(this.track, listener);
         int trackRating;
         // The rating is requested only when real track details are shown. With a message, or when
         // the call fails with any Exception, the rating is -1.
         if(message == null) {
            try {
               trackRating = this.track.getRating();
            } catch (Exception ex) {
               Log.e("WidgetPreviewPreference", "Failed to get rating: ", ex);
               trackRating = -1;
            }
         } else {
            trackRating = -1;
         }

         this.widgetView.setRating(trackRating, this.track, listener);
         this.widgetView.bindPrevious(this.track);
         this.widgetView.bindLike(this.track);

         try {
            long albumId = this.track.getAlbumId();
            long artistId = this.track.getArtistId();
            boolean preferEmbedded = this.settings.isPreferEmbedded();
            boolean reload;
            // In byTrack mode a reload happens when nothing is cached or the artist id changed. In
            // album mode it happens always when embedded art is preferred, otherwise when nothing
            // is cached or the album id changed. For example, album mode with cached album 7,
            // current album 7 and embedded off reuses the cached bitmap.
            if(this.byTrack) {
               reload = this.cachedTrackId == -1L || this.cachedTrackId != artistId;
            } else {
               reload = preferEmbedded || this.cachedAlbumId == -1L || this.cachedAlbumId != albumId;
            }

            Bitmap target = null;
            // Sources are tried in order and each runs only if the previous one gave null: the
            // artist image (byTrack only), then embedded art from the file path when preferred,
            // then album art by path and album id.
            if(reload) {
               if(this.byTrack) {
                  String artist = this.track.getArtistName();
                  target = ArtworkHelper.getArtistBitmap(Long.valueOf(artistId), artist, ImageSize.LARGE, this.albumArtSize, this.albumArtSize);
               }

               String path = this.track.getPath();
               if(target == null && preferEmbedded && path != null) {
                  target = ArtworkRetriever.loadBitmap(this.context, path, this.albumArtSize, this.albumArtSize);
               }

               if(target == null) {
                  target = AlbumArtHelper.getAlbumArtSized(this.context, path, Long.valueOf(albumId), this.albumArtSize, this.albumArtSize);
               }
            } else if(this.byTrack) {
               target = this.cachedTrackArt;
            } else {
               target = this.cachedAlbumArt;
            }

            // The result is cached even when it is null, so a missing image is not fetched again
            // for the same id unless album mode prefers embedded art.
            if(this.byTrack) {
               this.cachedTrackArt = target;
               this.cachedTrackId = artistId;
            } else {
               this.cachedAlbumArt = target;
               this.cachedAlbumId = albumId;
            }

            // A null bitmap resets the skin's artwork instead of leaving an image from an earlier
            // track.
            if(target != null) {
               this.widgetView.setArtwork(target);
            } else {
               this.widgetView.resetArtwork();
            }
         } catch (RemoteException ex) {
            // A RemoteException from the service getters skips the rest of the artwork step.
            Log.e("WidgetPreviewPreference", "Error: ", ex);
         }
      }

   }

   /**
    * Sizes the row to previewSize and the inner frame to innerPreviewSize with 5-pixel side
    * margins. If an item name is set, it builds a new skin from the current options and adds the
    * skin's view to the frame. widgetView is replaced on each such call, so onBindView fills the
    * skin belonging to the row just created.
    */
   public View onCreateView(ViewGroup parent) {
      LinearLayout linear = (LinearLayout)super.onCreateView(parent);
      AbsListView.LayoutParams inner = new AbsListView.LayoutParams(-1, this.previewSize);
      linear.setLayoutParams(inner);
      LinearLayout frame = (LinearLayout)linear.findViewById(R.id.widget_inner_frame);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, this.innerPreviewSize);
      params.leftMargin = 5;
      params.rightMargin = 5;
      frame.setLayoutParams(params);
      // Without an item name, widgetView keeps any skin from an earlier call or stays null.
      if(this.itemName != null) {
         this.widgetView = new WidgetSkinHelper(this.context, this.widgetType, this.itemName, this.trackIndex, this.showTitle, this.showArtwork, this.showAlbum, this.showRatingBar, this.showDuration);
         View view = this.widgetView.loadSkin();
         frame.addView(view, new LinearLayout.LayoutParams(-1, -1));
      }

      return linear;
   }
}
