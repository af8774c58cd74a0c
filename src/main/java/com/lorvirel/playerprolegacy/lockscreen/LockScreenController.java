/*
 * Handler for LockScreenActivity's UI updates: clock refresh, a service start error dialog, a song
 * rating, a new background bitmap and a loaded album art result. The two bitmap cases cross-fade
 * from the bitmap on screen to the new one with a TransitionDrawable over 175 ms. The outgoing
 * bitmap is kept in a spare activity field while the fade may still draw it, and whatever that
 * field held before is recycled then, so each case keeps a current and an outgoing bitmap, plus
 * the retained source for the background.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.ArtworkLoadResult;

final class LockScreenController extends Handler {
    final LockScreenActivity activity;
    
    LockScreenController(LockScreenActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        Resources res = activity.getResources();
        switch (msg.what) {
        case REFRESH:
            activity.updateClock();
            break;
        case SERVICE_START_ERROR:
            // The dialog cannot be cancelled; its single button is handled by
            // DialogConfirmListener.
            new AlertDialog.Builder(activity)
                .setTitle(R.string.service_start_error_title)
                .setMessage(R.string.service_start_error_msg)
                .setPositiveButton(
                    R.string.service_start_error_button,
                    new DialogConfirmListener(this))
                .setCancelable(false)
                .show();
            break;
        case SONG_RATING_DATA:
            // msg.obj must be an Integer; it is passed to setRating as a float.
            int rating = ((Integer)msg.obj).intValue();
            activity.ratingBar.setRating(rating);
            break;
        // Background update, skipped entirely while activity.configChanging is set; a null bitmap
        // falls back to the wallpaper.
        case 456788:
            if (!activity.configChanging) {
                Bitmap newBitmap = (Bitmap)msg.obj;
                Bitmap blurredBitmap = null;
                if (newBitmap != null) {
                    blurredBitmap =
                        MusicUtils.createBackground(
                            activity.backgroundView,
                            newBitmap,
                            activity.blurBackground);
                } else if (activity.wallpaper != null) {
                    blurredBitmap =
                        MusicUtils.createBackground(
                            activity.backgroundView,
                            activity.wallpaper,
                            activity.blurBackground);
                }
                
                // When no background could be built, the new bitmap is recycled since it will not
                // be kept, and the current background stays.
                if (blurredBitmap == null) {
                    if (newBitmap != null) {
                        newBitmap.recycle();
                    }
                    break;
                }
                
                // The new source bitmap (null when the wallpaper was used) replaces the retained
                // one, which is recycled.
                if (activity.retainedBitmap != null) {
                    activity.retainedBitmap.recycle();
                }
                activity.retainedBitmap = newBitmap;
                
                // First background: set directly, with no fade.
                if (activity.artBitmap == null) {
                    activity.artBitmap = blurredBitmap;
                    BitmapDrawable newDrawable =
                        new BitmapDrawable(res, blurredBitmap);
                    activity.backgroundView.setBackgroundDrawable(newDrawable);
                } else {
                    // Layer 0 is the current background and layer 1 the new one; with cross-fade
                    // enabled the old one fades out as the new one fades in.
                    Drawable[] layers = new Drawable[] { 
                        new BitmapDrawable(res, activity.artBitmap),
                        new BitmapDrawable(res, blurredBitmap)
                    };
                    
                    TransitionDrawable trans = new TransitionDrawable(layers);
                    // The view is the drawable's callback so each transition step invalidates and
                    // redraws it.
                    trans.setCallback(activity.backgroundView);
                    trans.setCrossFadeEnabled(true);
                    trans.setDither(true);
                    activity.backgroundView.setBackgroundDrawable(trans);
                    // 200 - 25 gives a 175 ms transition.
                    trans.startTransition(200 - 25 /* animation time */);
                    
                    // The previous outgoing bitmap belonged to the drawable just replaced, so it
                    // is recycled only now.
                    if (activity.cachedBitmap != null) {
                        activity.cachedBitmap.recycle();
                    }
                    
                    activity.cachedBitmap = activity.artBitmap;
                    activity.artBitmap = blurredBitmap;
                }
            }
            break;
        case 521452:
        {
            // msg.obj must be an ArtworkLoadResult; a null bitmap is ignored.
            ArtworkLoadResult result = (ArtworkLoadResult)msg.obj;
            Bitmap bitmap = result.bitmap;
            if (bitmap != null) {
                // First album art: shown directly, with no fade.
                if (activity.scratchBitmap == null) {
                    activity.scratchBitmap = bitmap;
                    activity.albumArtView.setImageBitmap(bitmap);
                    activity.albumArtView.getDrawable().setDither(true);
                } else if (activity.artistArtWorker != null) {
                    activity.albumArtView.setImageBitmap(bitmap);
                    activity.albumArtView.getDrawable().setDither(true);
                    if (activity.scratchBitmap != null) {
                        activity.scratchBitmap.recycle();
                    }
                    activity.scratchBitmap = bitmap;
                } else {
                    // Otherwise the old art is scaled to the new bitmap's size so both layers
                    // match; for example, old 300x300 and new 512x512 gives a 512x512 copy of the
                    // old art.
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    Bitmap scaledBitmap =
                        MusicUtils.scaleBitmap(
                            activity.scratchBitmap, bitmapWidth, bitmapHeight);
                    // If scaling yields null, the unscaled old bitmap is used as the first layer.
                    if (scaledBitmap == null) {
                        scaledBitmap = activity.scratchBitmap;
                    }
                    // The original is recycled only when a separate scaled copy replaced it;
                    // recycling the same object would break the first layer.
                    if (scaledBitmap != activity.scratchBitmap) {
                        activity.scratchBitmap.recycle();
                        activity.scratchBitmap = scaledBitmap;
                    }
                    
                    Drawable[] layers = new Drawable[] { 
                        new BitmapDrawable(res, scaledBitmap),
                        new BitmapDrawable(res, bitmap)
                    };
                    
                    TransitionDrawable trans = new TransitionDrawable(layers);
                    trans.setCallback(activity.albumArtView);
                    trans.setCrossFadeEnabled(true);
                    trans.setDither(true);
                    activity.albumArtView.setImageDrawable(trans);
                    trans.startTransition(200 - 25 /* animation time */);
                    
                    // The last outgoing bitmap is recycled and the current one becomes outgoing,
                    // kept alive for the running fade.
                    if (activity.blankBitmap != null) {
                        activity.blankBitmap.recycle();
                    }
                    
                    activity.blankBitmap = activity.scratchBitmap;
                    activity.scratchBitmap = bitmap;
                }
            }
        } break;
        }

    }
    
    /**
     * Message codes; the two bitmap cases use the literal codes 456788 and 521452, which senders
     * must use.
     */
    final static int REFRESH = 3;
    final static int SERVICE_START_ERROR = 1;
    final static int SONG_RATING_DATA = 2;
}
