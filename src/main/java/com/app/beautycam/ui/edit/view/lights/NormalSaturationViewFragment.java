/*
 * Applies the second brightness normalization filter: it is created once, reused on later updates,
 * and receives the unchanged slider percentage as its brightness. init sets only the title, so the
 * slider's range and starting value come from the base class.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.util.AttributeSet;

import huhu.cat.meo.R;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessNormalizeFilter2;

public class NormalSaturationViewFragment extends BasePercentViewFragment {
    private GPUImageBrightnessNormalizeFilter2 filter;

    public NormalSaturationViewFragment(Context context) {
        super(context);
    }

    public NormalSaturationViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalSaturationViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.id.parentPanel);
    }

    @Override
    protected void updatePercentage(float percentage) {
        if (this.filter == null) {
            this.filter = new GPUImageBrightnessNormalizeFilter2();
        }
        this.gpuImage.setFilter(this.filter);
        this.filter.setBrightness(percentage);
    }
}
