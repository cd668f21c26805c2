/*
 * Percent control for color inversion: the seek bar runs in 10 steps from zero and starts at 100
 * percent. Each change installs the single reused invert filter with a force of one minus the
 * percentage.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.util.AttributeSet;

import com.app.beautycam.utils.gpufilters.GPUImageColorInvertFilter;

import huhu.cat.meo.R;

public class InvertViewFragment extends BasePercentViewFragment {
    private GPUImageColorInvertFilter filter;

    public InvertViewFragment(Context context) {
        super(context);
    }

    public InvertViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InvertViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.id.progress_circular);
        getSeekBar().setCountItems(10);
        getSeekBar().setFromZero(true);
        getSeekBar().setPercent(1.0D);
    }

    @Override
    protected void updatePercentage(float percentage) {
        if (this.filter == null) {
            this.filter = new GPUImageColorInvertFilter();
        }
        this.gpuImage.setFilter(this.filter);
        // Force runs against the slider: 1.0 gives force 0, and 0.3 gives 0.7.
        this.filter.setForce(1.0F - percentage);
    }
}
