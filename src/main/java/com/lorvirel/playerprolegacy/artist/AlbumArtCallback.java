/*
 * Handles the artist picture lookup result for the artist info screen. It decides which bitmap
 * fills the main image and which fills the side image, and stores each in the activity's holder
 * alongside the view. It then reveals the info.
 */
package com.lorvirel.playerprolegacy.artist;

import android.graphics.Bitmap;
import android.view.View;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.artwork.ArtworkResult;

/**
 * Shows the downloaded artist picture as the main image and the stored one beside it; when the
 * download failed, the stored picture becomes the main image.
 */
final class AlbumArtCallback implements ResultCallback {
    final ArtistGetInfoActivity activity;

    AlbumArtCallback(ArtistGetInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        ArtworkResult art = (ArtworkResult) result;
        Bitmap bitmap;
        // A non-null result carries a downloaded bitmap for the main view, and the stored art is
        // loaded at altImageSize for the side view. On null the stored art is loaded at
        // mainImageSize instead, and the side image is left untouched.
        if (art != null) {
            activity.artImage.setImageBitmap(art.bitmap);
            activity.holder.artBitmap = art.bitmap;
            bitmap = activity.loadAlbumArt(activity.altImageSize, activity.altImageSize);
            activity.altArtImage.setImageBitmap(bitmap);
            activity.holder.altBitmap = bitmap;
        } else {
            bitmap = activity.loadAlbumArt(activity.mainImageSize, activity.mainImageSize);
            activity.artImage.setImageBitmap(bitmap);
            activity.holder.artBitmap = bitmap;
        }
        // These three steps run on both branches, so progress is dismissed and the info shown even
        // when no picture arrived.
        activity.showArtBackground();
        activity.dismissProgress();
        activity.infoScroll.setVisibility(View.VISIBLE);
    }
}
