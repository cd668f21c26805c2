/*
 * A touch listener that returns the same fixed result for every event, false by default; passing
 * true consumes all touches.
 */
package com.app.beautycam.utils.view;

import android.view.MotionEvent;
import android.view.View;

public class SimpleOnTouchListener implements View.OnTouchListener {

	private boolean result = false;
	public SimpleOnTouchListener(boolean result) {
		this.result = result;
	}
	public SimpleOnTouchListener() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return result;
	}
}
