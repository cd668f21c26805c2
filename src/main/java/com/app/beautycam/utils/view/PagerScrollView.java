/*
 * A vertical scroll view that leaves touches inside a nested pager to that pager. On each
 * intercept check, it finds the pager by id, caches it after the first lookup, and builds the
 * pager's rectangle in this view's content coordinates by summing parent tops. It declines to
 * intercept when the touch, shifted by the current scroll, falls inside that rectangle. Otherwise
 * it falls back to normal ScrollView interception.
 */
package com.app.beautycam.utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.app.camlycore.R;

public class PagerScrollView extends ScrollView {
	
	private ViewPager pager;
	
	public PagerScrollView(Context context) {
		super(context);
	}
	
	public PagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PagerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private ViewPager getPager(){
		if (pager == null) {
			pager = (ViewPager) findViewById(R.id.pager);
		}
		return pager;
	}

	private boolean isContains(MotionEvent ev, View view) {
		int viewGetTop = viewGetTop(view);
		int viewGetLeft = 0;
		final Rect r = new Rect(viewGetLeft, viewGetTop, viewGetLeft + view.getRight(), viewGetTop + view.getHeight());
		// Adds getScrollY because the rectangle is in content coordinates while the event is in
		// visible coordinates; for example, a touch at y 100 after scrolling 300 tests y 400.
		boolean contains = r.contains((int)ev.getX(), (int)ev.getY() + getScrollY());
		return contains;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			View pager = getPager();
			if (isContains(ev, pager)) {
				return false;
			}
		} catch (Throwable  e) {
			e.printStackTrace();
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (Throwable  e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Adds each ancestor's top, from the given view up to this view's direct child, and stops once
	 * the parent is this view, so the view must sit inside this one.
	 */
	private int viewGetTop(View child) {
	    int y = 0;
	    do { y += child.getTop();
	    } while ((child = (View)child.getParent()) != this);
	    return y;
	}
}
