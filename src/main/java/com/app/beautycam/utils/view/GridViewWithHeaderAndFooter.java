package com.app.beautycam.utils.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A GridView that takes header and footer views spanning all columns (add them before
 * setAdapter). The work is done by the served grid-view-with-header-footer library.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
