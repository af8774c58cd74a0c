package com.edmodo.cropper.cropwindow.b;

import android.graphics.Rect;

import com.edmodo.cropper.cropwindow.a.a;
import com.edmodo.cropper.cropwindow.a.c;

/**
 * Moves a horizontal and a vertical edge of the crop window as a pair.
 */
abstract class d {

    // The horizontal and the vertical edge handled together
    private a a_3;
    private a b;

    // The pair of edges in order of priority; reused on every call
    private c c;

    d(a horizontalEdge, a verticalEdge) {
        a_3 = horizontalEdge;
        b = verticalEdge;
        // A single pair object is created once and reordered on every call, so no pair is
        // allocated per touch event.
        c = new c(a_3, b);
    }

    /**
     * Gets the pair of edges to be moved, the one with priority first.
     */
    final c a(float x, float y, float targetAspectRatio) {

        // For each side, the dragged edge uses the touch coordinate and every other side keeps its
        // current value. The result is the window's bounds as they would be after the move.
        float leftX = b == a.LEFT ? x : a.LEFT.a();
        float topY = a_3 == a.TOP ? y : a.TOP.a();
        float rightX = b == a.RIGHT ? x : a.RIGHT.a();
        float bottomY = a_3 == a.BOTTOM ? y : a.BOTTOM.a();
        // For example, 300 wide by 200 high gives 1.5. Against a target of 1.0 that is too wide,
        // so the vertical edge moves first.
        float currentAspectRatio = (rightX - leftX) / (bottomY - topY);

        // If the current aspect ratio is wider than the target ratio,
        // then the vertical edge gets priority.
        if (currentAspectRatio > targetAspectRatio) {

            // The vertical edge leads and the horizontal edge follows it through the ratio.
            c.a = b;
            c.b = a_3;

        } else {

            // When the ratio is equal or narrower, the horizontal edge leads. A tie therefore
            // favours the horizontal edge.
            c.a = a_3;
            c.b = b;
        }

        return c;
    }

    abstract void a(float x, float y, float targetAspectRatio, Rect imageRect,
            float snapMargin);

    /**
     * Moves both edges of the current pair to the touch point without an aspect ratio.
     */
    void a(float x, float y, Rect imageRect, float snapMargin) {
        // This uses the order set by the last call to a(x, y, targetAspectRatio), not a fresh one.
        // Before that call, the order is horizontal first.
        c edgePair = c;

        a priorityEdge = edgePair.a;
        a secondaryEdge = edgePair.b;

        // Update the values
        if (priorityEdge != null) {
            // A ratio of 1 is passed, but with no ratio to keep, each edge simply goes to the
            // touch point.
            priorityEdge.a(x, y, imageRect, snapMargin, 1);
        }

        if (secondaryEdge != null) {
            secondaryEdge.a(x, y, imageRect, snapMargin, 1);
        }
    }
}
