/*
 * Brightness panel: each slider change sets the value on a single brightness filter, created on
 * first use and installed on the shared preview.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.util.AttributeSet;

import huhu.cat.meo.R;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;

public class SunViewFragment extends BasePercentViewFragment {
	private GPUImageBrightnessFilter filter;

	public SunViewFragment(Context context) {
		super(context);
	}

	public SunViewFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SunViewFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		super.init();
		setTitle(R.id.packed);
	}

	@Override
	protected void updatePercentage(float percentage) {
		if (this.filter == null)
			filter = new GPUImageBrightnessFilter();

		gpuImage.setFilter(filter);

		// Maps slider 0..1 to brightness -0.125..0.125, with 0 at the midpoint. For example, 0.8
		// gives 0.2 - 0.125 = 0.075.
		filter.setBrightness(0.25f * percentage - 1f * 0.25f / 2);
	}

}
