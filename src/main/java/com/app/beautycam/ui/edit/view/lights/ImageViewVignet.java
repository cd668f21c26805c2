/*
 * Image view that paints an optional VignetDrawable on top of its image, transformed by the image
 * matrix and given the image drawable's bounds, so the overlay lines up with the displayed
 * picture.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewVignet
        extends ImageView {
    private VignetDrawable vignetDrawable;

    public ImageViewVignet(Context context) {
        super(context);
        init();
    }

    public ImageViewVignet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewVignet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VignetDrawable getVignetDrawable() {
        return this.vignetDrawable;
    }

    private void init() {
        try {
            // Layer type 1 is View.LAYER_TYPE_SOFTWARE, so this view draws in a software layer; a
            // failure is logged and ignored.
            setLayerType(1, new Paint());
            return;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            if (this.vignetDrawable != null) {
                canvas.save();
                canvas.concat(getImageMatrix());
                // When no image is set, getDrawable() is null, the call throws, and the catch
                // below logs it, so the overlay is skipped.
                this.vignetDrawable.setBounds(getDrawable().getBounds());
                this.vignetDrawable.draw(canvas);
                canvas.restore();
            }
            return;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setVignetDrawable(VignetDrawable vignetDrawable) {
        // Takes effect on the next draw, since this setter does not invalidate.
        this.vignetDrawable = vignetDrawable;
    }
}
