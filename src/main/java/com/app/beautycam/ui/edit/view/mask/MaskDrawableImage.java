/*
 * Mask whose shape comes from a bitmap instead of a path. It floods the canvas with the mask
 * colour and then uses DST_OUT to clear it wherever the bitmap is opaque.
 */
package com.app.beautycam.ui.edit.view.mask;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;

public class MaskDrawableImage extends MaskDrawable {
    private BitmapDrawable drawable;
    public MaskDrawableImage(final BitmapDrawable bitmapDrawable) {
        drawable = bitmapDrawable;
    }

    @Override
    protected void updatePath(int left, int top, int right, int bottom, Path path) {
    }

    @Override
    public void draw(final Canvas canvas) {
        // Fills the whole clip, not just the bounds, so the colour covers everything before the
        // bitmap cuts its hole.
        canvas.drawColor(color);
        drawable.setBounds(getBounds());

        final Paint paint = drawable.getPaint();
        // The xfermode stays on this BitmapDrawable's paint after the call.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        drawable.draw(canvas);
    }
}
