/*
 * Upward triangle mask: the apex is at top centre and the base runs along the bottom edge.
 */
package com.app.beautycam.ui.edit.view.mask;

import android.graphics.Path;

public class MaskDrawable2 extends MaskDrawable {

    @Override
    protected void updatePath(final int left,
                              final int top,
                              final int right,
                              final int bottom,
                              final Path path) {
        // Example: bounds (0,0,300,300) give apex (150,0) and base corners (300,300) and (0,300).
        final int x = (right - left) / 2 + left;
        final int y = bottom;
        path.moveTo(x, top);
        path.lineTo(right, y);
        path.lineTo(left, y);
        path.lineTo(x, top);
    }
}
