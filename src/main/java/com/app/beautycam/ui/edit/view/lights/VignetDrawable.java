/*
 * Paints a vignette by placing eight pieces, four corner squares and four edge strips, around its
 * bounds. All eight share one alpha and one Porter-Duff blend mode. The pieces are loaded from
 * resources in the constructor, and draw paints nothing unless all eight loaded.
 * createVignetBitmap renders the drawable alone into a transparent bitmap capped at 300 pixels per
 * side. VignetViewFragment instead sets the bounds to a full image and draws straight onto that
 * image's canvas.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.nostra13.universalimageloader.core.ImageLoader;

import huhu.cat.meo.R;

public class VignetDrawable extends Drawable {
    /**
     * Applied to every piece on each draw, in the 0..255 range of Drawable.setAlpha; it stays 0
     * until setAlpha is called.
     */
    private int alpha;
    private Drawable bottomLeft, bottomRight;
    private Drawable centerBottom, centerLeft, centerRight, centerTop;
    private Context context;
    private Drawable topLeft, topRight;
    /**
     * SCREEN before API 11 and OVERLAY after that; createVignetBitmap replaces it with SRC.
     */
    private PorterDuff.Mode blendMode = Build.VERSION.SDK_INT < 11 ? PorterDuff.Mode.SCREEN : PorterDuff.Mode.OVERLAY;

    /**
     * Returns null when the source is null or has a zero side; only the source's size is used,
     * never its pixels. Scale is capped at 1, so only larger images shrink: 1200x600 gives scale
     * 0.25 and a 300x150 result, while 200x100 stays 200x100.
     */
    public static Bitmap createVignetBitmap(Bitmap bitmapSrc, int alpha, Context context) {
        Bitmap bitmapDraw = null;
        if (bitmapSrc != null) {
            int width = bitmapSrc.getWidth(), height = bitmapSrc.getHeight();
            if (width > 0 && height > 0) {
                float scale = 1;
                float scaleX = 300f / width;
                float scaleY = 300f / height;
                scale = Math.min(Math.min(scale, scaleY), scaleX);
                // The int compound assignment truncates, so a very thin image can reach 0 on one
                // side; the second size check catches that.
                width *= scale;
                height *= scale;
                if (width > 0 && height > 0) {
                    VignetDrawable vignetDrawable = new VignetDrawable(context);
                    vignetDrawable.setAlpha(alpha);
                    vignetDrawable.setBlendMode(PorterDuff.Mode.SRC);
                    vignetDrawable.setBounds(0, 0, width, height);
                    bitmapDraw = Bitmap.createBitmap(vignetDrawable.getBounds().width(), vignetDrawable.getBounds().height(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapDraw);
                    canvas.drawColor(Color.TRANSPARENT);
                    vignetDrawable.draw(canvas);
                }
            }
        }
        return bitmapDraw;
    }

    public VignetDrawable(Context context) {
        this.context = context;
        // If any load throws, including out of memory, the pieces after it stay null and draw
        // becomes a no-op. The catch then clears the image loader and SVG caches and requests a
        // GC.
        try {
            this.centerBottom = context.getResources().getDrawable(R.attr.subMenuArrow);
            this.centerLeft = context.getResources().getDrawable(R.attr.subtitleTextAppearance);
            this.centerRight = context.getResources().getDrawable(R.attr.subtitleTextColor);
            this.centerTop = context.getResources().getDrawable(R.attr.subtitleTextStyle);

            this.bottomLeft = context.getResources().getDrawable(R.attr.submitBackground);
            this.bottomRight = context.getResources().getDrawable(R.attr.subtitle);
            this.topLeft = context.getResources().getDrawable(R.attr.suggestionRowLayout);
            this.topRight = context.getResources().getDrawable(R.attr.switchMinWidth);
        } catch (Throwable t) {
            t.printStackTrace();
            ImageLoader.getInstance().clearMemoryCache();
            SvgHash.getInstance().getMap().clear();
            System.gc();
        }
    }

    public void draw(Canvas canvas) {
        try {
            // Draws nothing unless all eight pieces are non-null.
            if (this.topLeft != null && this.topRight != null && this.bottomLeft != null && this.bottomRight != null && this.centerTop != null && this.centerLeft != null && this.centerRight != null && this.centerBottom != null) {
                // 0 1 2
                // 3 4 5
                // 6 7 8

                int borderWidth = 0;
                int borderHeight = 0;

                int width = getBounds().width();
                int height = getBounds().height();

                // Corners take half the shorter side. For 300x150 the corner is 75, w is 225 and h
                // is 75, so the top corners cover x 0..75 and 225..300 and the top strip fills
                // 75..225. The side strips get zero height in that case.
                int cornerSize = width / 2;
                if (width > height) cornerSize = height / 2;

                int w = width - cornerSize;
                int h = height - cornerSize;


                this.topLeft.setBounds(borderWidth, borderHeight, cornerSize, cornerSize);
                this.topRight.setBounds(w, borderHeight, width - borderWidth, cornerSize);
                this.bottomLeft.setBounds(borderWidth, h, cornerSize, height - borderHeight);
                this.bottomRight.setBounds(w, h, width - borderWidth, height - borderHeight);

                this.centerTop.setBounds(cornerSize, borderHeight, w, cornerSize);
                this.centerLeft.setBounds(borderWidth, cornerSize, cornerSize, h);
                this.centerRight.setBounds(w, cornerSize, width - borderWidth, h);
                this.centerBottom.setBounds(cornerSize, h, w, height - borderHeight);

                // The bounds above are relative to (0,0); these calls move each piece by this
                // drawable's own top-left offset. This is safe on every draw because the bounds
                // are set again first.
                shiftBounds(this.topLeft);
                shiftBounds(this.topRight);
                shiftBounds(this.bottomLeft);
                shiftBounds(this.bottomRight);

                shiftBounds(this.centerTop);
                shiftBounds(this.centerLeft);
                shiftBounds(this.centerRight);
                shiftBounds(this.centerBottom);

                // Alpha and blend mode are pushed on each draw, so setAlpha and setBlendMode need
                // only a later draw or invalidate to take effect.
                this.topLeft.setAlpha(this.alpha);
                this.topRight.setAlpha(this.alpha);
                this.bottomLeft.setAlpha(this.alpha);
                this.bottomRight.setAlpha(this.alpha);

                this.centerTop.setAlpha(this.alpha);
                this.centerLeft.setAlpha(this.alpha);
                this.centerRight.setAlpha(this.alpha);
                this.centerBottom.setAlpha(this.alpha);

                setBlendMode(topLeft);
                setBlendMode(topRight);
                setBlendMode(bottomLeft);
                setBlendMode(bottomRight);

                setBlendMode(centerTop);
                setBlendMode(centerLeft);
                setBlendMode(centerRight);
                setBlendMode(centerBottom);

                this.topLeft.draw(canvas);
                this.topRight.draw(canvas);
                this.bottomLeft.draw(canvas);
                this.bottomRight.draw(canvas);

                this.centerTop.draw(canvas);
                this.centerLeft.draw(canvas);
                this.centerRight.draw(canvas);
                this.centerBottom.draw(canvas);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public int getOpacity() {
        // Returns 0, which is PixelFormat.UNKNOWN.
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Only BitmapDrawable exposes a Paint, so other drawable types keep their default compositing.
     * A new xfermode object is made on each call.
     */
    private void setBlendMode(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getPaint().setXfermode(new PorterDuffXfermode(this.blendMode));
        }
    }

    /**
     * Stored only; it is applied to the pieces during the next draw.
     */
    public void setBlendMode(PorterDuff.Mode blendMode) {
        this.blendMode = blendMode;
    }

    /**
     * Colour filters are ignored.
     */
    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * Offsets the drawable's current bounds, so it must follow a fresh setBounds; calling it twice
     * would shift the piece twice.
     */
    private void shiftBounds(Drawable drawable) {
        int topBound = getBounds().top;
        int leftBound = getBounds().left;
        drawable.setBounds(drawable.getBounds().left + leftBound, drawable.getBounds().top + topBound, drawable.getBounds().right + leftBound, drawable.getBounds().bottom + topBound);
    }
}
