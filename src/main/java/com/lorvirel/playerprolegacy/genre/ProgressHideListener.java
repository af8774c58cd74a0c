package com.lorvirel.playerprolegacy.genre;

import android.view.View;
import android.widget.ProgressBar;

import com.nineoldandroids.animation.Animator;

/**
 * Hides the progress circle when its fade-out ends, so the faded circle stops taking layout space.
 * The other animation events do nothing.
 */
final class ProgressHideListener implements Animator.AnimatorListener {
    final ArtGridAdapter adapter;
    final ProgressBar progressBar;
    
    ProgressHideListener(ArtGridAdapter adapter, ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }
    
    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
