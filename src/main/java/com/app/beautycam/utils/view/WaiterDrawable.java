/*
 * A waiting spinner drawable: a still background image centered in its bounds, plus a foreground
 * image rotated one full turn per second. Both images share one scale factor, chosen so the
 * diagonal of the larger image fits the bounds and leaves room to rotate. When its callback is a
 * View, each draw posts this runnable 100 ms later, and run invalidates that view, so drawing
 * repeats.
 */
package com.app.beautycam.utils.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

public class WaiterDrawable extends Drawable implements Runnable {

	private static final int REDRAW_DELAY = 100;
	private static final double DELAY = 1000.0;
	private Drawable drawable = null;
	private Drawable drawableBg = null;

	public WaiterDrawable(Drawable drawable, Drawable drawableBg) {
		this.drawable = drawable;
		this.drawableBg = drawableBg;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		try {
			if (drawableBg != null && drawableBg instanceof BitmapDrawable) {
				((BitmapDrawable) drawableBg).setAntiAlias(true);
			}
			if (drawableBg != null) {
				Rect rectInner = innerRect(bounds, drawableBg);
				drawableBg.setBounds(rectInner);
				drawableBg.draw(canvas);
			}
		} catch (Throwable  e) {
			e.printStackTrace();
		}

		int width = bounds.width();
		int height = bounds.height();

		Matrix matrix = new Matrix();

		// Same clock-based angle as the progress view; for example, a 500 ms remainder gives 180
		// degrees.
		float digres = (float) (1.0 * (System.currentTimeMillis() % DELAY) / DELAY * 360);
		matrix.postRotate(digres, 0.5f * width, 0.5f * height);
		// Saves canvas state so the rotation applies only to the foreground, and restoreToCount
		// undoes it before returning.
		int saveCount = canvas.save();
		canvas.concat(matrix);
		try {
			if (drawable != null && drawable instanceof BitmapDrawable) {
				((BitmapDrawable) drawable).setAntiAlias(true);
			}
			if (drawable != null) {
				Rect rectInner = innerRect(bounds, drawable);
				drawable.setBounds(rectInner);
				drawable.draw(canvas);
			}
		} catch (Throwable  e) {
			e.printStackTrace();
		}
		canvas.restoreToCount(saveCount);


		// Reschedules only when attached to a View, since run can invalidate only a View callback.
		if (getCallback() instanceof View ) {
			new Handler().postDelayed(this, REDRAW_DELAY);
		}

	}

	@Override
	public int getOpacity() {
		return 0;
	}
	private double getScale(Rect rectBounds) {
		int width = rectBounds.width();
		int height = rectBounds.height();
		int maxWidth = drawable.getIntrinsicWidth();
		int maxHeight = drawable.getIntrinsicHeight();
		if (drawableBg != null) {
			maxWidth = Math.max(drawableBg.getIntrinsicWidth(), maxWidth);
			maxHeight = Math.max(drawableBg.getIntrinsicHeight(), maxHeight);
		}
		// For example, a larger image of 30×40 has a diagonal of 50. In 100×25 bounds, scaleW
		// stays 1 and scaleH becomes 0.5, so a 30×40 image draws at 15×20.
		double maxDImonal = Math.sqrt(maxWidth * maxWidth + maxHeight * maxHeight);
		double scaleW = 1;
		double scaleH = 1;
		// The scale never exceeds 1: images are shrunk to fit but never enlarged.
		if (maxDImonal > width) {
			scaleW = ((double)width) / maxDImonal;
		}
		if (maxDImonal > height) {
			scaleH = ((double)height) / maxDImonal;
		}
		double scale = Math.min(scaleW, scaleH);
		return scale;
	}

	private Rect innerRect(Rect rectBounds, Drawable drawable) {
		int centerX = rectBounds.centerX();
		int centerY = rectBounds.centerY();
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		double scale = getScale(rectBounds);
		width = (int) (width * scale);
		height = (int) (height * scale);
		// Integer halving drops an odd pixel, so a scaled width of 15 yields a 14-pixel rectangle
		// centered on the bounds center.
		int halfWidth = (width / 2);
		int halfHeight = (height / 2);
		Rect rect = new Rect(
				centerX - halfWidth, 
				centerY - halfHeight,
				centerX + halfWidth, 
				centerY + halfHeight);
		return rect;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public void run() {
		if (getCallback() instanceof View) {
			((View)getCallback()).invalidate();
		}
	}
}
