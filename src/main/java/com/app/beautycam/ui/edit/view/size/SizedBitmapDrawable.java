/*
 * Draws a bitmap scaled uniformly so that it covers the drawable's bounds, centred, and can
 * recycle that bitmap. draw() gets the target rectangle from the static coumpureExternalRect
 * helper and stretches the whole bitmap into it. Parts that land outside the bounds are still
 * drawn unless the canvas is clipped.
 */
package com.app.beautycam.ui.edit.view.size;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class SizedBitmapDrawable extends BitmapDrawable {
    public SizedBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * Scales external by the larger of the two ratios so it covers internal on both axes, then
     * shifts it so both share a centre, measured from (0,0) rather than internal's left and top.
     * Example: internal 100x100 and external 200x100 give ratios 0.5 and 1, so ratio 1 and a
     * 200x100 rect; translateX is 50, which gives the result (-50,0,150,100).
     */
    public static RectF coumpureExternalRect(RectF internal, RectF external) {
        RectF externalRect = new RectF(external);
        float externalRatioX = internal.width() / externalRect.width();
        float externalRatioY = internal.height() / externalRect.height();
        float ratio = Math.max(externalRatioX, externalRatioY);
        externalRect.set(0, 0, externalRect.width() * ratio, externalRect.height() * ratio);

        // calculating translate of external rect into Internal rect
        float translateX = -(internal.width() - externalRect.width()) / 2;
        float translateY = -(internal.height() - externalRect.height()) / 2;

        //Translating external rect to new position
        externalRect.set(externalRect.left - translateX, externalRect.top - translateY, externalRect.right - translateX, externalRect.bottom - translateY);
        return externalRect;
    }

    @Override
    public void draw(Canvas canvas) {
        // An empty bounds rect or bitmap would make coumpureExternalRect divide by zero, so
        // nothing is drawn in that case.
        if (getBounds() == null || getBounds().width() == 0 || getBounds().height() == 0 || getBitmap() == null || getBitmap().getWidth() == 0 || getBitmap().getHeight() == 0) {
            return;
        }
        RectF internalBounds = new RectF(getBounds());
        RectF bitmapBounds = new RectF(0, 0, getBitmap().getWidth(), getBitmap().getHeight());
        bitmapBounds = coumpureExternalRect(internalBounds, bitmapBounds);
        Rect bitmapInitRect = new Rect(0, 0, getBitmap().getWidth(), getBitmap().getHeight());
        // The full source rectangle is mapped into the covering rectangle, which may extend past
        // the bounds.
        canvas.drawBitmap(getBitmap(), bitmapInitRect, bitmapBounds, getPaint());
    }

    public void recycle() {
        // The guard makes a second call, or a call with no bitmap, do nothing.
        if (getBitmap() != null && !getBitmap().isRecycled()) {
            getBitmap().recycle();
        }
    }
}
