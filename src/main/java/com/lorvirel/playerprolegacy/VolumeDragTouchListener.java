/*
 * Shows the bitmap in an overlay window centred on the finger horizontally and on the touched
 * view's middle vertically, then slides it sideways as the finger moves. The overlay is removed
 * when the finger leaves the view's width or strays more than edgeSlop above or below it. It
 * reappears on re-entry and is removed on up or cancel. onTouch always returns false, so the view
 * still handles the touches itself.
 */
package com.lorvirel.playerprolegacy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows a floating image over the touched view that follows horizontal moves while the
 * finger stays within the view's bounds.
 */
final class VolumeDragTouchListener implements View.OnTouchListener {

    private Context context;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private Bitmap bitmap;

    private ImageView dragView;

    /**
     * Half the bitmap size is subtracted from a touch point to centre the overlay: an 80 by 40
     * bitmap touched at (300, 500) is placed at (260, 480).
     */
    private int halfWidth;

    private int halfHeight;

    private int viewWidth;

    /**
     * Vertical tolerance in pixels above and below the view before the overlay is hidden.
     */
    private int edgeSlop;

    private int bottomLimit;

    /**
     * Last local touch point, used to skip repeated moves at the same spot; it starts at -1.
     */
    private int lastX;

    private int lastY;

    public VolumeDragTouchListener(Context context, Bitmap dragBitmap) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        bitmap = dragBitmap;

        halfWidth = bitmap.getWidth() / 2;
        halfHeight = bitmap.getHeight() / 2;
        Resources res = context.getResources();
        edgeSlop = res.getDimensionPixelSize(R.dimen.volume_edge_slope);
        lastX = -1;
        lastY = -1;
    }

    /**
     * Does nothing when no overlay is shown.
     */
    private void hideDragView() {
        if (dragView != null) {
            dragView.setVisibility(View.GONE);
            windowManager.removeView(dragView);
            dragView.setImageDrawable(null);
            dragView = null;
        }
    }

    private void showDragView(final int touchX, final int touchY) {
        // Removing the old overlay first keeps at most one attached at a time.
        hideDragView();

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = touchX - halfWidth;
        layoutParams.y = touchY - halfHeight;

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The overlay takes no focus and no touches, so the gesture stays with the view
        // underneath; the no-limits flag lets it sit partly off-screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;

        ImageView v = new ImageView(context);
        dragView = v;
        v.setScaleType(ImageView.ScaleType.CENTER);
        v.setImageBitmap(bitmap);

        windowManager.addView(v, layoutParams);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            final int touchX = (int) event.getRawX();
            // Raw y minus local y plus half the height gives the screen y of the view's vertical
            // middle.
            final int touchY = (int) event.getRawY() - ((int) event.getY()) + v.getHeight() / 2;
            viewWidth = v.getWidth();
            bottomLimit = v.getHeight() + edgeSlop;
            showDragView(touchX, touchY);
        } else if (action == MotionEvent.ACTION_MOVE) {
            final int touchX = (int) event.getX();
            final int touchY = (int) event.getY();
            if (touchX != lastX || touchY != lastY) {
                lastX = touchX;
                lastY = touchY;
                if (touchY < -edgeSlop || touchY > bottomLimit || touchX < 0
                        || touchX >= viewWidth) {
                    hideDragView();
                } else {
                    // True only when no overlay is shown, for example after the finger left the
                    // bounds and came back.
                    if (!((dragView == null) ? false : true)) {
                        final int touchXRaw = (int) event.getRawX();
                        final int y = (int) event.getRawY() - touchY + v.getHeight() / 2;
                        viewWidth = v.getWidth();
                        bottomLimit = v.getHeight() + edgeSlop;
                        showDragView(touchXRaw, y);
                    } else {
                        final int touchXRaw = (int) event.getRawX();
                        if (dragView != null) {
                            // Only x follows the finger; y stays where the overlay was first
                            // placed.
                            layoutParams.x = touchXRaw - halfWidth;
                            windowManager.updateViewLayout(dragView, layoutParams);
                        }
                    }
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            hideDragView();
        }
        return false;
    }

}
