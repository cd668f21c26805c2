/*
 * Plus-shaped mask: the bounds are split into thirds on each axis, and the four corner cells are
 * cut away.
 */
package com.app.beautycam.ui.edit.view.mask;

import android.graphics.Path;

public class MaskDrawable5 extends MaskDrawable {

    @Override
    protected void updatePath(final int left,
                              final int top,
                              final int right,
                              final int bottom,
                              final Path path) {
        final int xx = right - left;
        final int yy = bottom - top;

        final int x = xx / 2 + left;
        final int y = yy / 2 + top;
        // Integer thirds. Example: bounds (0,0,300,300) give w3=h3=100 and the twelve corners
        // (0,100), (100,100), (100,0), (200,0), (200,100), (300,100), (300,200), (200,200),
        // (200,300), (100,300), (100,200) and (0,200).
        final int w3 = xx / 3;
        final int h3 = yy / 3;

        // The outline is traced clockwise from the left arm's top edge and closed at the same
        // point.
        path.moveTo(left, top + h3);
        path.lineTo(left + w3, top + h3);
        path.lineTo(left + w3, top);
        path.lineTo(right - w3, top);
        path.lineTo(right - w3, top + h3);
        path.lineTo(right, top + h3);

        path.lineTo(right, bottom - h3);
        path.lineTo(right - w3, bottom - h3);
        path.lineTo(right - w3, bottom);
        path.lineTo(left + w3, bottom);
        path.lineTo(left + w3, bottom - h3);
        path.lineTo(left, bottom - h3);

        path.lineTo(left, top + h3);
    }
}
