/*
 * Lays out exactly two children: index 0 is a header on top and index 1 is a panel below it.
 * onMeasure sizes the group to at least the display height minus the status bar, and grows it when
 * the panel plus 54dp would not fit. onLayout gives the header whatever height the panel leaves,
 * capped at maxHeight and never below 54dp, then places the panel under it. Both methods assume
 * both children exist.
 */
package com.app.beautycam.ui.shop.details;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.app.beautycam.utils.Utils;

public class FrameLayoutMaxSize extends ViewGroup {

	/**
	 * Static, so it is shared by all instances, and each constructor run overwrites it with the
	 * smaller display dimension. In portrait this caps the header at a square of the screen width.
	 */
	private static int maxHeight = -1;

	public FrameLayoutMaxSize(Context context) {
		super(context);
		init();
	}

	public FrameLayoutMaxSize(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FrameLayoutMaxSize(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		int maxDimension;
		int minDimension;
		Rect display = Utils.getDisplaySize(getContext());
		maxDimension = Math.max(display.height(), display.width());
		minDimension = Math.min(display.height(), display.width());
		maxHeight = minDimension;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		View header = getChildAt(0);
		View panel = getChildAt(1);
		int panelHeight = panel.getMeasuredHeight();

		// Worked example: height 1800, panel 600, maxHeight 1080. The header starts at 1200, is
		// capped to 1080, and the panel grows to 720. If the panel is 1780, the header becomes 20
		// and is then raised to 54dp, so the panel ends below the group's bottom edge.
		int mainHeight = getHeight() - panelHeight;
		if (mainHeight > maxHeight) {
			mainHeight = maxHeight;
			panelHeight = getHeight() - mainHeight;
		}
		int minHeight = (int) Utils.dpToPx(54, getContext());
		if (mainHeight < minHeight) {
			mainHeight = minHeight;
		}

		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(mainHeight, MeasureSpec.EXACTLY);
		header.measure(widthSpec, heightSpec);

		widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		heightSpec = MeasureSpec.makeMeasureSpec(panelHeight, MeasureSpec.EXACTLY);
		panel.measure(widthSpec, heightSpec);

		header.layout(0, 0, getWidth(), mainHeight);
		panel.layout(0, mainHeight, getWidth(), mainHeight + panelHeight);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Rect display = Utils.getDisplaySize(getContext());
		int statusBarHeight = Utils.getStatusBarHeight(getContext());
		int goodHeight = (display.height() - statusBarHeight);
		// The default measuring applies this minimum only when the parent passes an unspecified
		// height. Under exact or at-most specs, the spec size wins.
		setMinimumHeight(goodHeight);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		View header = getChildAt(0);
		View panel = getChildAt(1);

		int widthSpec = MeasureSpec.makeMeasureSpec(display.width(), MeasureSpec.EXACTLY);
		// Both children are measured with an unbounded height at the full display width, so the
		// panel reports its natural height.
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(widthSpec, heightSpec);
		panel.measure(widthSpec, heightSpec);
		int panelSize = (int) Utils.dpToPx(54, getContext()) + panel.getMeasuredHeight();
		// Grows the group only when the panel and the 54dp header floor exceed the screen height.
		// Otherwise the size from super.onMeasure stands.
		if (panelSize > goodHeight) {
			setMeasuredDimension(MeasureSpec.makeMeasureSpec(display.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(panelSize, MeasureSpec.EXACTLY));
		}

	}
}
