/*
 * Carries the artist info screen's lookup callback, images and description text over to the next
 * instance, so a configuration change starts no new lookup.
 */
package com.lorvirel.playerprolegacy.artist;

import android.graphics.Bitmap;

/**
 * The artist info screen's state kept across a configuration change. A non-null callback means
 * the lookup has not delivered its result yet.
 */
final class ArtistInfoHolder {
    public ArtistInfoCallback callback;
    public Bitmap artBitmap;
    public Bitmap altBitmap;
    public CharSequence descriptionText;
}
