/*
 * Detects a press held in place. The owner forwards each MotionEvent to onTouch, and ACTION_DOWN
 * schedules onLongPress after the delay on the main looper. Moving beyond the slop radius,
 * lifting, leaving or cancelling removes the pending call. Subclasses supply onLongPress.
 */
package com.app.beautycam.ui.edit.view.filter.applay;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;

public abstract class LongClickListener {	
	/**
	 * Fallback of 2 pixels used when no context is given; otherwise it is replaced by 8 dp in
	 * pixels, e.g. 16 px at density 2.
	 */
	private float touchSlopRadius = 2;	
	private static final float TOUCH_SLOP_RADIUS = 8;
	/**
	 * Milliseconds between ACTION_DOWN and onLongPress.
	 */
	private int delay = 200;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			onLongPress();
		}
	};
	private Context ctx;
	private PointF startPoint;
	public LongClickListener(Context context){
		ctx = context;
		if(context != null){
			touchSlopRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TOUCH_SLOP_RADIUS, context.getResources().getDisplayMetrics());	
		}
	}
	
	public LongClickListener(Context context, int delay){
		this(context);
		this.delay = delay;
	}
	
	public void onTouch(MotionEvent event){
		if(event ==null || handler ==null || runnable== null){
			return;
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// Cancelling first keeps a repeated DOWN from leaving two callbacks queued.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, delay);
			startPoint = new PointF(event.getX(), event.getY());
		}
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			// Before any DOWN, startPoint is null and distanceTo returns 0, so a MOVE never
			// cancels.
			if(distanceTo(startPoint, event.getX(), event.getY())>touchSlopRadius){
				handler.removeCallbacks(runnable);
			}
		}
		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL){
			handler.removeCallbacks(runnable);
		}
	}
	
	/**
	 * A new delay applies only from the next DOWN; a callback already posted keeps its old timing.
	 */
	public void setDelay(int delay){this.delay = delay;}
	
	protected abstract void onLongPress();
	private double distanceTo(PointF startPoint2, float x, float y) {
		if(startPoint2 == null)
			return 0;
		return Math.sqrt(((startPoint2.x - x)*(startPoint2.x - x))+((startPoint2.y - y)*(startPoint2.y - y)));
	}
	
}
