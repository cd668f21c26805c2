/*
 * Saturation panel: each slider change sets the value on a single saturation filter, which is
 * created on first use and installed on the shared gpuImage preview.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.util.AttributeSet;

import huhu.cat.meo.R;

import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class SaturationViewFragment extends BasePercentViewFragment {
    /**
     * Built on the first update and then reused, so later slider moves only change its value.
     */
    private GPUImageSaturationFilter filter;

    public SaturationViewFragment(Context context) {
        super(context);
    }

    public SaturationViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaturationViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.id.right);
    }

    @Override
    protected void updatePercentage(float percentage) {
        if (filter == null) filter = new GPUImageSaturationFilter();
        gpuImage.setFilter(filter);
        // Doubles the slider value: 0 gives 0, 0.5 gives 1 and 1 gives 2. In GPUImage a saturation
        // of 1 leaves colours unchanged, so the slider midpoint shows the image as it is.
        filter.setSaturation(percentage * 2);
    }
}
