/*
 * Drawable that paints one colour everywhere outside a shape inside its bounds. Subclasses change
 * the shape by overriding updatePath. setBounds rebuilds the path with an inverse even-odd fill,
 * so draw does nothing until bounds are first set.
 */
package com.app.beautycam.ui.edit.view.mask;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class MaskDrawable extends Drawable {
    /**
     * ARGB value used when drawing; alpha comes only from this top byte, because setAlpha and
     * setColorFilter ignore their input.
     */
    protected int color;

    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    protected MaskDrawable clone() {
        MaskDrawable md = null;
        try {
            // Uses reflection with a no-argument constructor, then copies the colour and bounds;
            // setBounds rebuilds the path for the copy.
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
        // The inverse fill paints the area outside the shape, leaving the shape itself
        // transparent.
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    }

    public void setColor(final int color) {
        this.color = color;
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {

    }

    /**
     * Default shape: the full bounds rectangle, so only the area outside the bounds is coloured.
     */
    protected void updatePath(final int left, final int top, final int right, final int bottom, final Path path) {
        final RectF rect = new RectF(left, top, right, bottom);
        path.addRect(rect, Path.Direction.CCW);
    }
}
