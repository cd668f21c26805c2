/*
 * Circular mask shape centred in the bounds, with a radius of half the shorter side.
 */
package com.app.beautycam.ui.edit.view.mask;

import android.graphics.Path;

public class MaskDrawable1 extends MaskDrawable {

    @Override
    protected void updatePath(final int left,
                              final int top,
                              final int right,
                              final int bottom,
                              final Path path) {
        final int w = right - left;
        final int h = bottom - top;
        final int x = w / 2;
        final int y = h / 2;
        // Example: bounds (100,80,900,720) give x=400, y=320, r=320, so the circle is centred at
        // (500,400).
        final float r = Math.min(x, y);
        path.addCircle(x + left, y + top, r, Path.Direction.CCW);
    }
}
