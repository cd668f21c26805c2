/*
 * Contrast tool. Each update maps the scroller percent p to contrast 1 + (0.45p − 0.225), a range
 * of 0.775 to 1.225 with no change at 0.5.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.util.AttributeSet;

import huhu.cat.meo.R;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;

public class ContrastViewFragment extends BasePercentViewFragment {

    private GPUImageContrastFilter filter;

    public ContrastViewFragment(Context context) {
        super(context);
    }

    public ContrastViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ContrastViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.id.parentPanel);
    }

    @Override
    protected void updatePercentage(float persent) {
        if(filter == null) {
            filter = new GPUImageContrastFilter();
        }
        // Set on every update because pressing the surface swaps in a plain filter.
        gpuImage.setFilter(filter);

        // p = 0 gives 0.775, p = 0.5 gives 1.0 and p = 1 gives 1.225.
        float cpersent = 1.0f + (persent * 0.45f - 0.45f / 2.0f);
        filter.setContrast(cpersent);
    }

}
