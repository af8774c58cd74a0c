/*
 * Sets the progress circle to GONE when its fade-out animation ends, so it stops taking space in
 * the cell; start, cancel and repeat events are ignored.
 */
package com.lorvirel.playerprolegacy.album;

import android.view.View;
import android.widget.ProgressBar;

import com.nineoldandroids.animation.Animator;

final class HideProgressAnimListener implements Animator.AnimatorListener {
    final ArtPickerGridAdapter adapter;
    final ProgressBar progressBar;
    HideProgressAnimListener(ArtPickerGridAdapter adapter, ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    public final void onAnimationStart(Animator animator) {

    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Alpha 0 alone leaves the view in layout, while GONE removes it.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationCancel(Animator animator) {

    }

    @Override
    public final void onAnimationRepeat(Animator animator) {

    }
}
