/*
 * Holds a rectangle as left, top, right and bottom floats, with a flag marking the main one.
 */
package com.app.beautycam.ui.edit.view.collage;

import android.graphics.RectF;

public class ViewRect {

    private RectF rect = new RectF(0, 0, 1, 1);
    private boolean isMain = false;

    public ViewRect(float l, float t, float r, float b, boolean m) {
        rect = new RectF(l, t, r, b);
        isMain = m;
    }

    /**
     * Returns the stored RectF itself, not a copy.
     */
    public RectF getRect() {
        return rect;
    }

    public boolean isMain() {
        return isMain;
    }

}
