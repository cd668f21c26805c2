package com.app.beautycam.ui.edit.view.scale;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * A sticker from the assets: an SVG picture or a PNG, drawn in the colour of its group the way the
 * sticker shop shows it: the colour's alpha is how much of it covers the sticker's own colours,
 * and the sticker's transparency is kept. White and black groups come out all white or black; a
 * colour with zero alpha leaves the sticker's colours.
 */
public class SvgControllerItem extends ControllerItem {

    private final String assetPath;

    private final int color;

    private final Drawable drawable;

    private final Paint tintPaint = new Paint();

    public SvgControllerItem(String assetPath, int color, Drawable drawable) {
        this.assetPath = assetPath;
        this.color = color;
        this.drawable = drawable;
        tintPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    public float getWidth() {
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    @Override
    public float getHeight() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    @Override
    protected void drawItem(Canvas canvas) {
        boolean isTinted = Color.alpha(color) != 0;
        if (isTinted) {
            canvas.saveLayer(0, 0, getWidth(), getHeight(), tintPaint);
        }
        drawable.setBounds(0, 0, (int) getWidth(), (int) getHeight());
        drawable.draw(canvas);
        if (isTinted) {
            canvas.restore();
        }
    }

    @Override
    protected ControllerItem copy() {
        return new SvgControllerItem(assetPath, color, drawable);
    }
}
