package com.lorvirel.playerprolegacy.genre;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Hides the progress circle when callback b fires, so the faded circle stops taking layout space.
 * Callbacks a, c and d do nothing.
 */
final class ProgressHideListener implements com.c.a.b {
    final ArtGridAdapter adapter;
    final ProgressBar progressBar;
    
    ProgressHideListener(ArtGridAdapter adapter, ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }
    
    @Override
    public final void a(com.c.a.a animator) {
    }

    @Override
    public final void b(com.c.a.a animator) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void c(com.c.a.a animator) {
    }

    @Override
    public final void d(com.c.a.a animator) {
    }
}
