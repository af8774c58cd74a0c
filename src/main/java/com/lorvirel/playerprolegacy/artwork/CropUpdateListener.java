package com.lorvirel.playerprolegacy.artwork;

import android.widget.TextView;

/**
 * Refreshes the crop size label whenever the crop view reports a change.
 */
final class CropUpdateListener implements com.edmodo.cropper.a_2
{

    CropUpdateListener(ArtCropperActivity artCropperActivity, TextView textView)
    {
        activity = artCropperActivity;
        view = textView;
    }

    @Override
    public final void a()
    {
        // Called by the crop view, so it reads the view through the activity at that moment.
        ArtCropperActivity.updateCropSize(activity.cropView, view);
    }

    final ArtCropperActivity activity;
    final TextView view;

}
