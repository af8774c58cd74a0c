/*
 * Inflates one skin layout and fills it with track text, artwork, rating stars and playback
 * controls, using the view and drawable IDs in ids. The layout is inflated once in the
 * constructor; every setter and bind method changes that same tree, which loadSkin returns. Each
 * method returns quietly when its view ID is 0 or the view is absent. The bind methods read state
 * from the playback service, draw the matching icon and attach a new click listener carrying the
 * service and callback.
 */
package com.lorvirel.playerprolegacy.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.artwork.BitmapHelper;

/**
 * Manages widget skin elements.
 *
 */
public final class WidgetSkinHelper extends AbstractWidgetSkinHelper {

    /**
     * The inflated layout of the widget.
     */
    private View rootView;

    public WidgetSkinHelper(final Context context, final int resourceId, final String skinId, final int styleId,
            final boolean showAllLines, final boolean showPlaylistAndTrack, final boolean noAlbumArtLayout,
            final boolean noRatingsLayout, final boolean showPlaylistAndRating) {
        super(context, resourceId, skinId, styleId, showAllLines, showPlaylistAndTrack, noAlbumArtLayout, noRatingsLayout,
                showPlaylistAndRating);
        LayoutInflater inflater = (LayoutInflater) widgetContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the root's layout attributes from XML are ignored and the tree
        // stands alone.
        rootView = inflater.inflate(layoutId, null);
    }

    /**
     * Shows or hides the ratings block and draws five stars, the first currentRating of them
     * filled, each with a listener that sends its own star number. ids.ratingIds must hold at
     * least five IDs, since both loops index up to 4.
     */
    public final void setRating(final int currentRating, final IMediaPlaybackService player,
            final ResultCallback<Boolean> callback) {
        if ((usingNoRatingsLayout) || (ids.ratingsId == 0)) {
            return;
        }
        // noRatings hides the block with GONE, freeing its space, and the stars are redrawn only
        // while it is visible.
        int visibility = noRatings ? View.GONE : View.VISIBLE;
        View c = rootView.findViewById(ids.ratingsId);
        if (c != null) {
            c.setVisibility(visibility);
        }
        if (!noRatings && ids.ratingIds != null) {
            // The rating is clamped to 0..5: -1 draws five empty stars, and 7 draws five filled
            // ones.
            int r = currentRating;
            if (r < 0) r = 0;
            if (r > 5) r = 5;
            Bitmap overlay = null;
            // With a foreground overlay, each star bitmap is composited once and shared by all
            // stars; without one, stars use drawable resources directly and get the Res listener
            // variants.
            if (ids.ratingFgDrawableId != 0) {
                overlay = loadBitmap(ids.ratingFgDrawableId);
            }
            if (overlay != null) {
                Bitmap filled = null;
                if (r > 0) {
                    Bitmap src = loadBitmap(ids.ratingFullDrawableId);
                    // When styleId differs from ids.customColor, the filled star is tinted;
                    // otherwise it is only overlaid.
                    if (styleId != ids.customColor) {
                        filled = BitmapHelper.tint(src, overlay, ids.customColor, styleId);
                    } else {
                        filled = BitmapHelper.overlay(src, overlay);
                    }
                    // The helper may return its input, so the source is recycled only when a new
                    // bitmap came back.
                    if (src != filled) {
                        src.recycle();
                    }
                }
                Bitmap empty = null;
                // The empty star is built only below rating 5, and it is never tinted.
                if (r < 5) {
                    Bitmap src = loadBitmap(ids.ratingEmptyDrawableId);
                    empty = BitmapHelper.overlay(src, overlay);
                    if (src != empty) {
                        src.recycle();
                    }
                }
                overlay.recycle();

                final int len = r;
                // Example: rating 3 gives stars 1 to 3 the filled image with
                // RatingLowClickListener 1..3; the next loop gives stars 4 and 5 the empty image
                // with RatingHighClickListener 4 and 5.
                for (int i = 0; i < len; ++i) {
                    ImageView stars = (ImageView) rootView.findViewById(ids.ratingIds[i]);
                    if (stars != null) {
                        stars.setImageBitmap(filled);
                        stars.setOnClickListener(new RatingLowClickListener(this, player, i + 1, callback));
                    }
                }
                for (int i = r; i < 5; ++i) {
                    ImageView stars = (ImageView) rootView.findViewById(ids.ratingIds[i]);
                    if (stars != null) {
                        stars.setImageBitmap(empty);
                        stars.setOnClickListener(new RatingHighClickListener(this, player, i + 1, callback));
                    }
                }
            } else {
                // Same split as above, but images come from resource IDs, so nothing is decoded or
                // recycled.
                final int len = r;
                for (int i = 0; i < len; ++i) {
                    ImageView stars = (ImageView) rootView.findViewById(ids.ratingIds[i]);
                    if (stars != null) {
                        stars.setImageResource(ids.ratingFullDrawableId);
                        stars.setOnClickListener(new RatingLowResClickListener(this, player, i + 1, callback));
                    }
                }
                for (int i = r; i < 5; ++i) {
                    ImageView stars = (ImageView) rootView.findViewById(ids.ratingIds[i]);
                    if (stars != null) {
                        stars.setImageResource(ids.ratingEmptyDrawableId);
                        stars.setOnClickListener(new RatingHighResClickListener(this, player, i + 1, callback));
                    }
                }
            }
        }
    }

    /**
     * A null bitmap clears the image; resetArtwork shows the unknown-album drawable instead.
     */
    public final void setArtwork(final Bitmap artwork) {
        if (ids.albumArtId == 0) {
            return;
        }
        ImageView iv = (ImageView) rootView.findViewById(ids.albumArtId);
        if (iv != null) {
            iv.setImageBitmap(artwork);
        }
    }

    /**
     * Wires the next-control button to LikeClickListener, replacing the icon only when the skin
     * defines one; no callback is passed.
     */
    public final void bindLike(final IMediaPlaybackService player) {
        if (ids.controlNextId == 0) {
            return;
        }
        ImageView button = (ImageView) rootView.findViewById(ids.controlNextId);
        if (button != null) {
            if (ids.nextDrawableId != 0) {
                button.setImageResource(ids.nextDrawableId);
            }
            button.setOnClickListener(new LikeClickListener(this, player));
        }
    }

    /**
     * The button is shown and wired only when showCounter is set; otherwise it becomes INVISIBLE
     * and keeps its layout space.
     */
    public final void bindShuffle(final IMediaPlaybackService player, final ResultCallback<Boolean> callback) {
        if (ids.controlShuffleId == 0) {
            return;
        }
        ImageView button = (ImageView) rootView.findViewById(ids.controlShuffleId);
        if (button == null) {
            return;
        }
        if (showCounter) {
            button.setVisibility(View.VISIBLE);
            // If the service call fails, shuffle is drawn as off.
            int shuf = 0;
            try {
                shuf = player.getShuffleMode();
            } catch (RemoteException ex) {
                // keep the default mode
            }
            if (shuf == 0) {
                button.setImageResource(ids.shuffleDrawableId);
            } else {
                button.setImageResource(ids.shufflePressedDrawableId);
            }
            button.setOnClickListener(new ShuffleToggleClickListener(this, player, callback));
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    public final void setFirstLine(final CharSequence text) {
        if (ids.titleId == 0) {
            return;
        }
        TextView tv = (TextView) rootView.findViewById(ids.titleId);
        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the line's space, so the surrounding layout does not shift.
     */
    public final void setThirdLineVisible(final boolean visible) {
        int vis = visible ? View.VISIBLE : View.INVISIBLE;
        if (ids.albumId == 0) {
            return;
        }
        TextView tv = (TextView) rootView.findViewById(ids.albumId);
        if (tv != null) {
            tv.setVisibility(vis);
        }
    }

    /**
     * Returns the tree inflated in the constructor, with every change made so far; nothing is
     * loaded here.
     */
    public final View loadSkin() {
        return rootView;
    }

    /**
     * The value goes to the background Drawable, whose setAlpha takes 0 (transparent) to 255
     * (opaque); a view without a background is left alone.
     */
    public final void setBackgroundAlpha(final int alpha) {
        if (ids.rootViewId == 0) {
            return;
        }
        View bg = rootView.findViewById(ids.rootViewId);
        if (bg != null) {
            Drawable d = bg.getBackground();
            if (d != null) {
                d.setAlpha(alpha);
            }
        }
    }

    /**
     * Attaches PreviousClickListener, replacing the icon only when the skin defines one; no
     * callback is passed.
     */
    public final void bindPrevious(final IMediaPlaybackService player) {
        if (ids.controlPrevId == 0) {
            return;
        }
        ImageView button = (ImageView) rootView.findViewById(ids.controlPrevId);
        if (button != null) {
            if (ids.prevDrawableId != 0) {
                button.setImageResource(ids.prevDrawableId);
            }
            button.setOnClickListener(new PreviousClickListener(this, player));
        }
    }

    public final void bindRepeat(final IMediaPlaybackService player, final ResultCallback<Boolean> callback) {
        if (ids.controlRepeatId == 0) {
            return;
        }
        ImageView button = (ImageView) rootView.findViewById(ids.controlRepeatId);
        if (button == null) {
            return;
        }
        if (showCounter) {
            button.setVisibility(View.VISIBLE);
            // A failed service call leaves mode 0, which draws the plain repeat icon.
            int repmode = 0;
            try {
                repmode = player.getRepeatMode();
            } catch (RemoteException ex) {
                // keep the default mode
            }
            if (repmode == 2) {
                button.setImageResource(ids.repeatPressedDrawableId);
            } else if (repmode == 1) {
                Bitmap overlay = null;
                if (ids.repeatCurrentFgDrawableId != 0) {
                    overlay = loadBitmap(ids.repeatCurrentFgDrawableId);
                }
                if (overlay != null) {
                    Bitmap repeatone = loadBitmap(ids.repeatCurrentLayerDrawableId);
                    Bitmap res = null;
                    if (styleId != ids.customColor) {
                        res = BitmapHelper.tintOverlay(repeatone, overlay, ids.customColor, styleId, true);
                    } else {
                        res = BitmapHelper.overlay(repeatone, overlay);
                    }
                    if (repeatone != res) {
                        repeatone.recycle();
                    }
                    overlay.recycle();
                    button.setImageBitmap(res);
                } else {
                    button.setImageResource(ids.repeatCurrentLayerDrawableId);
                }
            } else {
                // Mode 0 and any value other than 1 or 2 show the plain repeat icon.
                button.setImageResource(ids.repeatDrawableId);
            }
            button.setOnClickListener(new RepeatToggleClickListener(this, player, callback));
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    public final void setSecondLine(final CharSequence text) {
        if (ids.artistId == 0) {
            return;
        }
        TextView tv = (TextView) rootView.findViewById(ids.artistId);
        if (tv != null) {
            tv.setText(text);
        }
    }

    public final void setSecondLineVisible(final boolean visible) {
        int vis = visible ? View.VISIBLE : View.INVISIBLE;
        if (ids.artistId == 0) {
            return;
        }
        TextView tv = (TextView) rootView.findViewById(ids.artistId);
        if (tv != null) {
            tv.setVisibility(vis);
        }
    }

    public final void resetArtwork() {
        if (ids.albumArtId == 0) {
            return;
        }
        ImageView iv = (ImageView) rootView.findViewById(ids.albumArtId);
        if (iv != null) {
            iv.setImageResource(ids.albumArtUnknownId);
        }
    }

    /**
     * Draws pause while the service reports playing and play otherwise; a RemoteException counts
     * as not playing, so the play icon shows.
     */
    public final void bindPlayPause(final IMediaPlaybackService player, final ResultCallback<Boolean> callback) {
        if (ids.controlPlayId == 0) {
            return;
        }
        ImageView button = (ImageView) rootView.findViewById(ids.controlPlayId);
        if (button != null) {
            boolean r = false;
            try {
                r = player.isPlaying();
            } catch (RemoteException ex) {
                // treat as not playing
            }
            int ico, over;
            if (r) {
                ico = ids.pauseDrawableId;
                over = ids.pauseFgDrawableId;
            } else {
                ico = ids.playDrawableId;
                over = ids.playFgDrawableId;
            }
            // A custom style always tints, with or without an overlay; the default style
            // composites only when a foreground drawable exists and otherwise uses the resource
            // directly.
            if (styleId != ids.customColor) {
                Bitmap src = loadBitmap(ico);
                Bitmap overlay = null;
                if (over != 0) {
                    overlay = loadBitmap(over);
                }
                Bitmap dst2 = BitmapHelper.tint(src, overlay, ids.customColor, styleId);
                src.recycle();
                if (overlay != null) {
                    overlay.recycle();
                }
                button.setImageBitmap(dst2);
            } else {
                if (over != 0) {
                    Bitmap overlay = loadBitmap(over);
                    Bitmap src = loadBitmap(ico);
                    Bitmap dst2 = BitmapHelper.overlay(src, overlay);
                    src.recycle();
                    overlay.recycle();
                    button.setImageBitmap(dst2);
                } else {
                    button.setImageResource(ico);
                }
            }
            button.setOnClickListener(new PlayPauseClickListener(this, player, callback));
        }
    }

    public final void setThirdLine(final CharSequence text) {
        if (ids.albumId == 0) {
            return;
        }
        TextView tv = (TextView) rootView.findViewById(ids.albumId);
        if (tv != null) {
            tv.setText(text);
        }
    }

    public final void setFourthLine(final CharSequence text) {
        if (ids.trackNumId == 0) {
            return;
        }
        TextView tv = (TextView) rootView.findViewById(ids.trackNumId);
        if (tv != null) {
            tv.setText(text);
        }
    }
}
