/*
 * Downward triangle mask: the apex is at bottom centre and the base runs along the top edge.
 */
package com.app.beautycam.ui.edit.view.mask;

import android.graphics.Path;

public class MaskDrawable3 extends MaskDrawable {

    @Override
    protected void updatePath(final int left,
                              final int top,
                              final int right,
                              final int bottom,
                              final Path path) {


        // Example: bounds (0,0,300,300) give apex (150,300) and top corners (300,0) and (0,0).
        final int x = (right - left) / 2 + left;
        final int y = bottom;
        path.moveTo(x, y);
        path.lineTo(right, top);
        path.lineTo(left, top);
        path.lineTo(x, y);

    }
}
