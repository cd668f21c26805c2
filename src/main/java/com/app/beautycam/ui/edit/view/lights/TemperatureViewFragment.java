/*
 * White-balance panel: the slider sets the temperature of a single white-balance filter, created
 * on first use and installed on the shared preview.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.util.AttributeSet;

import huhu.cat.meo.R;

import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

public class TemperatureViewFragment extends BasePercentViewFragment {
	private GPUImageWhiteBalanceFilter filter;

	public TemperatureViewFragment(Context context) {
		super(context);
	}

	public TemperatureViewFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TemperatureViewFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		super.init();
		setTitle(R.id.screen);
	}

	@Override
	protected void updatePercentage(float percentage) {
		if (this.filter == null)
			filter = new GPUImageWhiteBalanceFilter();

		gpuImage.setFilter(filter);

		// Linear from 3750 to 6250, with 5000 at the midpoint. Above 5000 the excess is
		// quadrupled, so 1.0 gives 6250 + 3*1250 = 10000, while 0 stays at 3750.
		float temperature = 2500f * percentage - 2500f * 0.5f + 5000;
		if (temperature > 5000) {
			temperature += 3f * (temperature - 5000);
		}
		filter.setTemperature(temperature);
	}

}
