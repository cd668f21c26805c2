/*
 * Sharpen panel: the slider has 10 items and counts from zero, and its value drives a single
 * sharpen filter that is created on first use and installed on the shared preview.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.util.AttributeSet;

import huhu.cat.meo.R;

import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

public class SharpViewFragment extends BasePercentViewFragment {

    private GPUImageSharpenFilter filter;

    public SharpViewFragment(Context context) {
        super(context);
    }

    public SharpViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharpViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        getSeekBar().setCountItems(10);
        // The slider starts at 0, which updatePercentage maps to sharpness 0, so the image is
        // unchanged until the user moves it.
        getSeekBar().setPercent(0);
        getSeekBar().setFromZero(true);
        setTitle(R.id.right_side);
    }

    @Override
    protected void updatePercentage(float percentage) {
        if (this.filter == null)
            filter = new GPUImageSharpenFilter();

        gpuImage.setFilter(filter);
        // Scales slider 0..1 to sharpness 0..2; for example, 0.3 gives 0.6.
        filter.setSharpness(percentage * 2);
    }
}
