package com.lorvirel.playerprolegacy.artwork;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Refreshes the crop size label whenever the crop window is touched; the touch itself is left to
 * the crop window.
 */
final class CropUpdateListener implements View.OnTouchListener
{

    CropUpdateListener(ArtCropperActivity artCropperActivity, TextView textView)
    {
        activity = artCropperActivity;
        view = textView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // Called by the crop view, so it reads the view through the activity at that moment.
        ArtCropperActivity.updateCropDimensions(activity.cropView, view);
        return false;
    }

    final ArtCropperActivity activity;
    final TextView view;

}
