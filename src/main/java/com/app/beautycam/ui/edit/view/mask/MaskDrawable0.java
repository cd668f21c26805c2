/*
 * Standalone Drawable that repeats MaskDrawable's behaviour: it fills the area outside a rectangle
 * with one colour, and that rectangle is rebuilt on every setBounds call. It does not extend
 * MaskDrawable, so it cannot be passed to ImageViewMask.setMask or returned by MaskFactory.
 */
package com.app.beautycam.ui.edit.view.mask;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class MaskDrawable0 extends Drawable {

    @Override
    protected MaskDrawable0 clone() {
        MaskDrawable0 md = null;
        try {
            // Copies only the colour and bounds; the path is rebuilt by setBounds.
            md = getClass().newInstance();
        } catch (InstantiationException e) {
            return clone();
        } catch (IllegalAccessException e) {
            return clone();
        }
        md.color = color;
        md.setBounds(getBounds());
        return md;
    }

    private Paint paint = new Paint();
    private Path path = null;

    @Override
    public void draw(final Canvas canvas) {
        // Nothing is drawn before setBounds has built a path.
        if (path != null) {
            canvas.save();
            paint.setColor(color);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(final int alpha) {

    }

    @Override
    public void setBounds(final int left, final int top, final int right, final int bottom) {
        super.setBounds(left, top, right, bottom);
        path = new Path();
        updatePath(left, top, right, bottom, path);
        // The inverse even-odd fill colours everything outside the rectangle.
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    }

    /**
     * Private here, so subclasses cannot read it the way they read MaskDrawable's field.
     */
    private int color;

    public void setColor(final int color) {
        this.color = color;
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {

    }

    protected void updatePath(final int left, final int top, final int right, final int bottom, final Path path) {
        final RectF rect = new RectF(left, top, right, bottom);
        path.addRect(rect, Path.Direction.CCW);
    }
}
