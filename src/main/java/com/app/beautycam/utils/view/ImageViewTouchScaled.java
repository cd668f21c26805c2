package com.app.beautycam.utils.view;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The filter screen's zoomable image view.
 */
public class ImageViewTouchScaled extends ImageViewTouch {

	public ImageViewTouchScaled(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewTouchScaled(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Animates to scale around the view's centre over durationMs milliseconds, e.g.
	 * zoomTo(1.0F, 100.0F) goes back to the fitted size in 100 ms. Skipped while the view shows nothing with a size
	 * (the loading spinner), from which imagezoom would work out a negative scale that outlasts the photo's arrival.
	 */
	public void zoomTo(float scale, float durationMs) {
		if (getDrawable() == null || getDrawable().getIntrinsicWidth() <= 0) {
			return;
		}
		zoomTo(scale, (long) durationMs);
	}
}
