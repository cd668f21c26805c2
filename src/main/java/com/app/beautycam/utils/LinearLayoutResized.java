package com.app.beautycam.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports each of its layouts, e.g. to notice the soft keyboard resizing the
 * screen.
 */
public class LinearLayoutResized extends LinearLayout {

	public interface OnLayoutListener_ {
		void onLayout_(boolean changed, int l, int t, int r, int b);
	}

	private OnLayoutListener_ onLayoutListener;
	private OnLayoutListener_ onLayoutListenerPost;

	public LinearLayoutResized(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Called during each layout, after the children are placed.
	 */
	public void setOnLayoutListener(OnLayoutListener_ listener) {
		this.onLayoutListener = listener;
	}

	/**
	 * Called after each layout has finished, from a post, so the listener may move or resize
	 * views.
	 */
	public void setOnLayoutListenerPost(OnLayoutListener_ listener) {
		this.onLayoutListenerPost = listener;
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
		if (onLayoutListener != null) {
			onLayoutListener.onLayout_(changed, l, t, r, b);
		}
		if (onLayoutListenerPost != null) {
			final OnLayoutListener_ listener = onLayoutListenerPost;
			post(new Runnable() {
				@Override
				public void run() {
					listener.onLayout_(changed, l, t, r, b);
				}
			});
		}
	}
}
