/*
 * Zoomable image view that always measures as a square and can export its visible region. The
 * export is filled with the last background colour and then saved through Utils. The color field
 * is shared with subclasses: setBackgroundColor writes it, and getCroppedImage and ImageViewMask's
 * mask alpha read it.
 */
package com.app.beautycam.ui.edit.view.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.app.beautycam.utils.Utils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

public class ImageViewTouchSquare extends ImageViewTouch {
    /**
     * White until setBackgroundColor is called.
     */
    protected int color = Color.WHITE;

    /**
     * 返回路径地址
     *
     * @return 带路径的图片地址
     */
    public String applay() {
        // getCroppedImage returns a fresh bitmap here, which is recycled once saved.
        Bitmap croppedImage = getCroppedImage();
        final String path = Utils.saveBitmap(croppedImage, getContext());
        croppedImage.recycle();
        return path;

    }

    public ImageViewTouchSquare(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public Bitmap getCroppedImage() {
        Bitmap bmp = null;
        // Requires a BitmapDrawable or FastBitmapDrawable; for FastBitmapDrawable, the second
        // check wins.
        if (getDrawable() instanceof BitmapDrawable) {
            final BitmapDrawable bmd = (BitmapDrawable) getDrawable();
            bmp = bmd.getBitmap();
        }

        if (getDrawable() instanceof FastBitmapDrawable) {
            final FastBitmapDrawable bmd = (FastBitmapDrawable) getDrawable();
            bmp = bmd.getBitmap();
        }


        final int width = bmp.getWidth();
        final int height = bmp.getHeight();


        final RectF bounds = new RectF(0, 0, width, height);
        final RectF cropped = new RectF(0, 0, getWidth(), getHeight());
        // The image matrix is copied before inverting. If it cannot be inverted, invert_matrix
        // stays identity, and the crop is the view rect read in bitmap pixels.
        final Matrix m = new Matrix(getImageMatrix());
        final Matrix invert_matrix = new Matrix();
        m.invert(invert_matrix);
        invert_matrix.mapRect(cropped);
        bounds.top -= cropped.top;
        bounds.bottom -= cropped.top;
        bounds.left -= cropped.left;
        bounds.right -= cropped.left;


        // Output size is the visible area in bitmap pixels, truncated to ints, and it is filled
        // with the background colour before the image is drawn.
        final Bitmap b = Bitmap.createBitmap((int) cropped.width(), (int) cropped.height(), Bitmap.Config.ARGB_8888);
        final Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setFilterBitmap(true);


        final Canvas canvas = new Canvas(b);
        canvas.drawColor(color);

        canvas.drawBitmap(bmp, bounds.left, bounds.top, p);


        return b;
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onDraw(final Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A ratio of 1 makes the view square with side min(width, height). Example: 1200x900
        // becomes 900x900; 1080x1500 becomes 1080x1080.
        float mScale = 1f;
        if (width > (int) (height * mScale + 0.5)) {
            width = (int) (height * mScale + 0.5);
        } else {
            height = (int) (width / mScale + 0.5);
        }
        // Both specs are forced to EXACTLY, so the parent's mode is ignored.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }


    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundColor(final int color) {
        // Kept so that exports and mask colours can reuse the RGB of the background.
        this.color = color;
        super.setBackgroundDrawable(new ColorDrawable(color));
    }

}
