package com.app.beautycam.ui.edit.view.scale;

import android.graphics.Canvas;

/**
 * What a Controller places on the picture: a sticker or a text. It draws itself in its own units,
 * from (0, 0) to (getWidth(), getHeight()); the controller's matrix takes those onto the picture.
 */
public abstract class ControllerItem {

    protected Controller controller;

    public abstract float getWidth();

    public abstract float getHeight();

    /**
     * Draws the item onto a canvas in picture pixels, such as one over the full-size bitmap.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(controller.getMatrix());
        drawItem(canvas);
        canvas.restore();
    }

    protected abstract void drawItem(Canvas canvas);

    /**
     * A new item that looks the same.
     */
    protected abstract ControllerItem copy();
}
