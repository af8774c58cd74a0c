package com.edmodo.cropper.cropwindow.b;

import android.graphics.Rect;

import com.edmodo.cropper.cropwindow.a.a;
import com.edmodo.cropper.cropwindow.a.c;

/**
 * Moves a horizontal and a vertical edge together while keeping the target aspect ratio.
 */
final class b extends d {

    b(a horizontalEdge, a verticalEdge) {
        super(horizontalEdge, verticalEdge);
    }

    @Override
    final void a(float x, float y, float targetAspectRatio, Rect imageRect, float snapMargin) {

        // The returned pair is the shared instance held by d, so read both edges before anything
        // else calls d.a again.
        c edgePair = a(x, y, targetAspectRatio);

        // The priority edge follows the touch point, the other edge follows the aspect ratio
        a primaryEdge = edgePair.a;
        a secondaryEdge = edgePair.b;
        // The primary edge follows the touch point and is snapped within snapMargin of imageRect.
        primaryEdge.a(x, y, imageRect, snapMargin, targetAspectRatio);
        // The secondary edge is then moved only to restore targetAspectRatio against the primary
        // edge's new position.
        secondaryEdge.c(targetAspectRatio);

        // If the secondary edge fails its check against the image rect...
        if (secondaryEdge.a(imageRect, snapMargin)) {

            // ...fit it to the image rect and let the primary edge follow the ratio instead
            secondaryEdge.a(imageRect);
            // With the secondary edge pinned to the image, the ratio is re-derived from the
            // primary edge, so the primary edge gives up its touch position.
            primaryEdge.c(targetAspectRatio);
        }
    }
}
