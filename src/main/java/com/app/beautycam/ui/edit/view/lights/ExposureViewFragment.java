/*
 * Exposure tool. Each update maps the scroller percent linearly to exposure percent·2 − 1, from -1
 * to 1, with 0 at 0.5.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.util.AttributeSet;

import huhu.cat.meo.R;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;

public class ExposureViewFragment extends BasePercentViewFragment {

    private GPUImageExposureFilter filter;

    public ExposureViewFragment(Context context) {
        super(context);
    }

    public ExposureViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ExposureViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.id.percent);
    }

    @Override
    protected void updatePercentage(float persent) {

        if(filter == null) {
            filter = new GPUImageExposureFilter();
        }
        // Set on every update because pressing the surface swaps in a plain filter.
        gpuImage.setFilter(filter);

        // 0.25 gives −0.5, 0.5 gives 0 and 1 gives 1.
        filter.setExposure(persent * 2.0f - 1.0f);
    }

}
