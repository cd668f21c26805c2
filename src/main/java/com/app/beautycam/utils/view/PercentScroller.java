/*
 * A horizontal ruler control whose scroll position is exposed as a fraction between its two ends.
 * Its one child, CentralView, is measured at three times this view's width and draws ticks with
 * numeric labels. The scrollable span is the child width minus the parent width. Scrolling reports
 * the fraction to the listener, setPercent scrolls to a fraction, and onLayout reapplies the
 * stored fraction after a size change. Both widths start at zero, so setPercent only moves the
 * view once measurement has run.
 */
package com.app.beautycam.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.app.beautycam.utils.Utils;

public class PercentScroller extends HorizontalScrollView {

	/**
	 * Child width factor; for example, a 300 px wide scroller gets a 900 px ruler that can scroll
	 * 600 px.
	 */
	private static final int CHIELD_WIDTH_SCALE = 3;
	private double percent;
	private int multyplyIndex = 10;
	private int countItems = 20;
	private int widthParent;
	private int widthChield;
	private int heightChield;
	private boolean isFromZero = false;
	/**
	 * Label text color; tick lines are drawn in white.
	 */
	int parseColor = Color.parseColor("#4F4F4F");

	private Listener listener;

	private CentralView spacer;


	public double getPercent() {
		return percent;
	}
	public PercentScroller(Context context) {
		super(context);
		percent = 0.5;
		init();
	}

	public PercentScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		percent = 0.5;
		init();
	}

	public PercentScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		percent = 0.5;
		init();
	}

	private void init() {
		spacer = new CentralView(getContext());
		addView(spacer);
		if (Build.VERSION.SDK_INT >= 9) {
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setFadingEdgeLength(0);
	}
	public boolean isFromZero() {
		return isFromZero;
	}
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		// Records the sizes used by the scroll math and the ruler drawing, then forces the child
		// to exactly parent width times three by parent height, regardless of its own layout
		// params.
		int parentWidthMeasure = MeasureSpec.getSize(parentWidthMeasureSpec);
		int parentHeightMeasure = MeasureSpec.getSize(parentHeightMeasureSpec);

		widthParent = parentWidthMeasure;
		widthChield = parentWidthMeasure * CHIELD_WIDTH_SCALE ;
		heightChield = parentHeightMeasure;
		child.measure(MeasureSpec.makeMeasureSpec(widthChield, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightChield, MeasureSpec.EXACTLY));

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Saves the fraction before super.onLayout, since that layout can scroll and so overwrite
		// percent through onScrollChanged.
		double tempPercent = percent;
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			setPercent(tempPercent);
		}
	}

	private void onPercentChanged(double percent) {
		this.percent = percent;
		if (listener != null) {
			listener.onPercentChanged(percent);
		} 
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// k is the scrollable span. When it is zero or negative, as before measuring, no fraction
		// is reported; for example, l 300 with k 600 reports 0.5.
		int k = widthChield - widthParent;
		if (k > 0) {
			onPercentChanged(((1.0 * l) / (k)));
		}
	}

	public void setCountItems(int countItems) {
		this.countItems = countItems;
	}

	public void setFromZero(boolean isFromZero) {
		this.isFromZero = isFromZero;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setMultiplyIndex(int multyplyIndex) {
		this.multyplyIndex = multyplyIndex;
	}

	public void setPercent(double percent) {
		this.percent = percent;
		// For example, a parent of 300 and a child of 900 with percent 0.25 scroll to 150. The
		// fraction is stored even when the widths are still zero.
		int scrollX = (int) ( (double) (widthChield - widthParent) * (double) percent);
		scrollTo(scrollX, 0);
		if (Build.VERSION.SDK_INT >= 14) {
			setScrollX(scrollX);
		}
	}
	public interface Listener {
		void onPercentChanged(double percent);
	}

	private class CentralView extends View {
		private static final int STROKE_WIDTH_SHORT = 1;
		private static final int STROKE_WIDTH_LARGE = 2;
		private TextPaint paint;
		private float topMargineLineShort;
		private float topMargineLineLarge;
		private static final int COUNT_SUB_ITEMS = 5;


		private Rect bounds = new Rect();


		public CentralView(Context context) {
			super(context);
			init();
		}

		public CentralView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public CentralView(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			init();
		}

		private void init() {
			paint = new TextPaint();
			topMargineLineLarge = Utils.dpToPx(25, getContext());
			topMargineLineShort = Utils.dpToPx(38, getContext());

		}
		@Override
		protected void onDraw(Canvas canvas) {
			canvas.save();
			// Ticks start half the parent width in from the left and span the child width minus
			// the parent width, so at either scroll end the first or last tick sits at the visible
			// center; for example, a 300 px parent draws ticks from 150 to 750.
			int l = widthParent / 2;
			int tranX = widthChield - l * 2;

			int heightMes = heightChield;
			canvas.translate(l, 0);


			int widthCanvas = tranX;
			int heightCanvas = heightMes;
			if ((widthCanvas > 0) && (heightCanvas > 0)) {
				paint.setColor(Color.WHITE);
				// Draws countItems + 1 major ticks, each with a label, so the last one lands
				// exactly at the right end of the span.
				for (int i = 0; i <= countItems; i++) {
					int shift = i * widthCanvas / countItems;
					paint.setStrokeWidth(STROKE_WIDTH_LARGE);
					canvas.drawLine(shift, topMargineLineLarge, shift, heightCanvas, paint);
					paint.setStrokeWidth(STROKE_WIDTH_SHORT);

					paint.setTextSize(topMargineLineLarge / 2);
					paint.setColor(parseColor);

					// With countItems 20 and multiplier 10, labels run from -100 to 100 with 0 in
					// the middle, or from 0 to 200 when isFromZero is set.
					String string = isFromZero ? "" + (multyplyIndex * i) : "" + (i - countItems / 2) * multyplyIndex;
					paint.getTextBounds(string, 0, string.length(), bounds);
					// Centers the label on its tick and lifts it above the top of the long line by
					// a quarter of that line's top margin.
					canvas.drawText(string, shift - (bounds.width() / 2) - 1, topMargineLineLarge - bounds.bottom - topMargineLineLarge / 4, paint);
					paint.setColor(Color.WHITE);

					// Adds four minor ticks, each one fifth of the major spacing apart, after
					// every major tick except the last.
					if (i < countItems) {
						for (int j = 1; j < COUNT_SUB_ITEMS; j++) {
							int shiftSub = (j * widthCanvas / countItems) / COUNT_SUB_ITEMS;
							canvas.drawLine(shift + shiftSub, topMargineLineShort, shift + shiftSub, heightCanvas, paint);
						}
					}
				}
			}

			canvas.restore();
			super.onDraw(canvas);
		}
	}

}
