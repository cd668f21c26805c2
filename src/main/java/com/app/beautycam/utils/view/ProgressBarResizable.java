/*
 * A spinning image used as a progress indicator. Each draw rotates the canvas about the view
 * center by an angle taken from the clock, one full turn per second, then draws the image. It then
 * posts an invalidate 100 ms later, so drawing keeps repeating while the view is drawn.
 */
package com.app.beautycam.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProgressBarResizable extends ImageView {

	private static final long REDRAW_DELAY = 100;
	private static final double DELAY = 1000.0;

	public ProgressBarResizable(Context context) {
		super(context);
	}

	public ProgressBarResizable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressBarResizable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		
		int width = getWidth();
		int height = getHeight();
		Matrix matrix = new Matrix();
		// For example, when the clock's millisecond remainder is 250, the angle is 250 / 1000 ×
		// 360 = 90 degrees.
		float digres = (float) (1.0 * (System.currentTimeMillis() % DELAY) / DELAY * 360);
		matrix.postRotate(digres, 0.5f * width, 0.5f * height);
		canvas.concat(matrix);
		try {
			if (getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
				((BitmapDrawable)getDrawable()).setAntiAlias(true);
			}
			super.onDraw(canvas);
		} catch (Throwable  e) {
			e.printStackTrace();
		}
		
		

		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				invalidate();
				refreshDrawableState();
			}
		}, REDRAW_DELAY);
		
	}
}
