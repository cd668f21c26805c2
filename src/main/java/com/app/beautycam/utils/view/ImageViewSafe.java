/*
 * Wraps ImageView drawing so that any failure in onDraw is caught and printed instead of
 * propagating. An IllegalArgumentException also asks the hosting EditActivity, when the view's
 * context is one, to restore its image from the undo bitmap.
 */
package com.app.beautycam.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.app.beautycam.ui.edit.EditActivity;

public class ImageViewSafe extends ImageView {

	public ImageViewSafe(Context context) {
		super(context);
	}
	
	public ImageViewSafe(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageViewSafe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Only an EditActivity context can restore; with any other context the error is just
			// printed.
			if (getContext() instanceof EditActivity) {
				((EditActivity)getContext()).restoreFromUndoBitmap();
			}
		} catch (Throwable  e) {
			e.printStackTrace();
		}
	}
}
