/*
 * Shows a zoomable square image framed by a coloured mask and exports the framed visible area as a
 * bitmap. The mask is drawn onto the canvas first. The image is then drawn over it with DST_ATOP,
 * so the mask colour stays wherever the mask is opaque, which is outside its shape, and the image
 * shows elsewhere. The fields percentBounds and percentAlpha hold the last requested size and
 * opacity. The layout pass and setBackgroundColor reapply them, so they survive resizes and colour
 * changes.
 */
package com.app.beautycam.ui.edit.view.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.app.beautycam.ui.edit.EditActivity;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

public class ImageViewMask extends ImageViewTouchSquare {
    /**
     * Null means no mask: drawing, export and the setters then skip every mask step.
     */
    private MaskDrawable mask = null;
    @SuppressWarnings({"deprecation", "ConstantConditions"})
    public ImageViewMask(final Context context,
                         final AttributeSet attrs) {
        super(context, attrs);

        try {
            // The layer type is set once at construction; if it fails, the error is only printed
            // and the view keeps its default layer.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Centres a box that is percentBounds of each side. Example: 1000x800 at 0.8 gives 800x640,
     * left (1000-800)/2=100, top 80, so bounds are (100,80,900,720).
     */
    public static void setMaskBounds(final float percentBounds, final int widthAll, final int heightAll, MaskDrawable mask) {
        if (mask != null) {
            final int width = (int) ((float) widthAll * percentBounds);
            final int heignt = (int) ((float) heightAll * percentBounds);
            final int left = (widthAll - width) / 2;
            final int top = (heightAll - heignt) / 2;
            final int right = left + width;
            final int bottom = top + heignt;
            mask.setBounds(left,top,right,bottom);
        }
    }

    @Override
    public Bitmap getCroppedImage() {
        // The source is taken from the drawable first; a FastBitmapDrawable check runs second and
        // overrides an earlier match.
        Bitmap bmp = null;
        if (getDrawable() instanceof BitmapDrawable) {
            final BitmapDrawable bmd = (BitmapDrawable) getDrawable();
            bmp = bmd.getBitmap();
        }

        if (getDrawable() instanceof FastBitmapDrawable) {
            final FastBitmapDrawable bmd = (FastBitmapDrawable) getDrawable();
            bmp = bmd.getBitmap();
        }

        // Falls back to the activity's bitmap only when it exists and has not been recycled.
        if (bmp == null && getContext() instanceof EditActivity) {
            final EditActivity ea = (EditActivity) getContext();
            final Bitmap bmpYea = ea.getBitmap();
            if (bmpYea != null && !bmpYea.isRecycled()) {
                bmp = bmpYea;
            }
        }

        if (bmp == null) {
            // To avoid NullPointerException
            bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            final int width = bmp.getWidth();
            final int height = bmp.getHeight();

            final RectF bounds = new RectF(0, 0, width, height);
            final RectF cropped = new RectF(0, 0, getWidth(), getHeight());

            // Apply matrix to cropped to get current view over-bitmap rectangle
            final Matrix m = getImageMatrix();
            if (m != null) {
                final Matrix invert_matrix = new Matrix();
                m.invert(invert_matrix);
                invert_matrix.mapRect(cropped);
                // Shifts the bitmap's origin by the visible rect's offset. Example: view 500x500,
                // scale 2, translate (-100,-50) maps to (50,25)-(300,275), so the output is
                // 250x250 with the bitmap drawn at (-50,-25).
                bounds.top -= cropped.top;
                bounds.bottom -= cropped.top;
                bounds.left -= cropped.left;
                bounds.right -= cropped.left;

                final Bitmap b = Bitmap.createBitmap((int) cropped.width(), (int) cropped.height(), Bitmap.Config.ARGB_8888);
                final Paint p = new Paint();
                p.setAntiAlias(true);
                p.setDither(true);
                p.setFilterBitmap(true);
                // DST_ATOP keeps the mask colour where the mask was drawn and lets the bitmap fill
                // the transparent rest, as in onDraw.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

                final Canvas canvas = new Canvas(b);
                if (mask != null) {
                    // Sizes the mask to the output bitmap for this draw, then restores it to the
                    // view size, because both share one MaskDrawable.
                    setMaskBounds(percentBounds, b.getWidth(), b.getHeight(), mask);
                    mask.draw(canvas);
                    setMaskBounds(percentBounds);
                }

                // When the matrix is null, this step is skipped and the whole uncropped, unmasked
                // bitmap is returned.
                canvas.drawBitmap(bmp, bounds.left, bounds.top, p);
                bmp = b;
            }
        }
        return bmp;
    }
    public MaskDrawable getMask() {
        return mask;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDraw(final Canvas canvas) {
        try {
        // MULTIPLY with a fully transparent colour zeroes every pixel, so the canvas starts empty
        // before the mask is drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
        if (mask != null) {
            mask.draw(canvas);
        }
        final FastBitmapDrawable bitmapDrawable = (FastBitmapDrawable) getDrawable();
        if (bitmapDrawable != null) {
            final Paint p = bitmapDrawable.getPaint();
            // The xfermode is set on the drawable's own paint, so super.onDraw composites the
            // image against the mask already on the canvas.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        }
        super.onDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reapplied here because the bounds depend on getWidth and getHeight, which are only valid
        // after layout.
        setMaskBounds(percentBounds);
        setMaskAlpha(percentAlpha);
    }



    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // The super call stores the new colour in the color field, and recomputing the mask colour
        // makes the mask follow the background's RGB.
        setMaskAlpha(percentAlpha);
    }

    /**
     * Only the reference is stored; bounds and colour reach the new mask on the next setMaskBounds
     * or setMaskAlpha call, or on layout.
     */
    public void setMask(MaskDrawable mask) {
        this.mask = mask;
    }

    private float percentAlpha;

    /**
     * The alpha replaces color's top byte. With Color.WHITE and 0.5, a = 127 and c = 0x7FFFFFFF.
     * percent is expected in 0..1.
     */
    public void setMaskAlpha(float percent) {
        // Stored even without a mask, so onLayout and setBackgroundColor can apply it later.
        percentAlpha = percent;
        if (mask != null) {
            int a = (int) (255.f * percent);
            int c = (color & 0x00FFFFFF) | (a << 24);
            mask.setColor(c);
        }
    }

    /**
     * Fraction of each view side that the mask box spans; it is kept so that export can restore
     * the view-sized bounds.
     */
    private float percentBounds;

    public void setMaskBounds(float percent) {
        percentBounds = percent;
        setMaskBounds(percent, getWidth(), getHeight(), mask);
    }
}
