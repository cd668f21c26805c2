/*
 * Draws an SVG-derived Picture scaled non-uniformly so that it fills whatever bounds it is given,
 * with the document size as the scaling base. Both setBounds overloads copy the bounds into a
 * float RectF that draw() reads, and they also pass them to PictureDrawable. The copy constructor
 * shares the same Picture and initial size but starts with empty bounds.
 */
package com.app.beautycam.ui.edit.view.size;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

/**
 * Simple {@link android.graphics.drawable.Drawable} wrapper for a {@link android.graphics.Picture} object.
 * it scales picture to take exact place defined by parrent
 */
public class SvgDrawable extends PictureDrawable {
    /**
     * A float copy of the bounds, kept in sync by the setBounds overrides; it stays empty until
     * setBounds is first called.
     */
    private RectF bounds = new RectF();
    private float initialWidth;
    private float initialHeight;

    /**
     * Construct a new drawable referencing the given picture
     *
     * @param picture the picture to draw
     */
    public SvgDrawable(Picture picture, float initialWidth, float initialHeight) {
        super(picture);
        setInitialSize(initialWidth, initialHeight);
    }

    /**
     * copy constructor for SvgDrawable
     */
    public SvgDrawable(SvgDrawable pictureDrawable) {
        super(pictureDrawable.getPicture());
        setInitialSize(pictureDrawable.initialWidth, pictureDrawable.initialHeight);
    }

    @Override
    public int getIntrinsicHeight() {
        // The float size is truncated, so a document height of 12.9 reports 12.
        return (int) initialHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) initialWidth;
    }

    public void setInitialSize(float initialWidth, float initialHeight) {
        this.initialHeight = initialHeight;
        this.initialWidth = initialWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // With empty bounds or a zero initial size, neither the translation nor the scale is
        // applied, and the picture is drawn at its own size at the canvas origin.
        if (bounds != null && bounds.width() != 0 && bounds.height() != 0 && initialWidth != 0 && initialHeight != 0) {
            canvas.translate(bounds.left, bounds.top);
            float newWidth = bounds.width();
            float newHeight = bounds.height();
            // Example: initial 100x50 drawn into 200x200 bounds gives scaleX 2 and scaleY 4, so
            // the aspect ratio is not kept.
            float scaleX = newWidth / initialWidth;
            float scaleY = newHeight / initialHeight;
            canvas.scale(scaleX, scaleY);
        }
        getPicture().draw(canvas);
        // The save/restore pair keeps the translate and scale from leaking into later drawing on
        // the same canvas.
        canvas.restore();
    }

    @Override
    public void setBounds(Rect bounds) {
        // This routes through the int overload so the RectF copy is also updated.
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        super.setBounds(left, top, right, bottom);
    }
}
