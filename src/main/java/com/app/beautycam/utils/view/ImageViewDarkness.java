/*
 * Draws the image, then covers the whole canvas with a black rectangle whose alpha comes from
 * setDarkness, so the picture looks darkened. The image is drawn through the parent's guarded
 * onDraw first, and errors from either step are caught and printed.
 */
package com.app.beautycam.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class ImageViewDarkness extends ImageViewSafe{

	private Rect rect = new Rect();
	private Paint paint = new Paint();
	
	public ImageViewDarkness(Context context) {
		super(context);
		init();
	}

	public ImageViewDarkness(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public ImageViewDarkness(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init() {
		// Starts fully transparent, so the image is undarkened until setDarkness is called.
		setDarkness(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
			canvas.drawRect(rect, paint);
		} catch (Throwable  e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects a fraction from 0 to 1 that becomes the overlay alpha; for example, 0.5 gives
	 * (int)127.5 = 127, a roughly half-opaque black.
	 */
	public void setDarkness(float value) {
		paint.setColor(Color.argb((int)(255.0 * value), 0, 0, 0));
		invalidate();
	}
	
}
