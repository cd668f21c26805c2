/*
 * Brightness normalization control: the filter is created on first use, reused after that, and
 * receives the raw slider percentage as its brightness. init sets only the title, leaving the
 * slider's range and start value to the base class.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.util.AttributeSet;

import huhu.cat.meo.R;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessNormalizeFilter;

public class NormalLightViewFragment extends BasePercentViewFragment {
    private GPUImageBrightnessNormalizeFilter filter;

    public NormalLightViewFragment(Context context) {
        super(context);
    }

    public NormalLightViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalLightViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.id.packed);
    }

    @Override
    protected void updatePercentage(float percentage) {
        if (this.filter == null) {
            this.filter = new GPUImageBrightnessNormalizeFilter();
        }
        this.gpuImage.setFilter(this.filter);
        this.filter.setBrightness(percentage);
    }
}
