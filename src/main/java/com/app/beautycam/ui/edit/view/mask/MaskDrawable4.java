/*
 * Diamond mask whose four corners are the midpoints of the bounds' edges.
 */
package com.app.beautycam.ui.edit.view.mask;

import android.graphics.Path;

public class MaskDrawable4 extends MaskDrawable {

    @Override
    protected void updatePath(final int left,
                              final int top,
                              final int right,
                              final int bottom,
                              final Path path) {
        final int x = (right - left) / 2 + left;
        // The contour is left open; filling closes it back to the start at (x, top).
        final int y = (bottom - top) / 2 + top;
        path.moveTo(x, top);
        path.lineTo(right, y);
        path.lineTo(x, bottom);
        path.lineTo(left, y);
    }
}
