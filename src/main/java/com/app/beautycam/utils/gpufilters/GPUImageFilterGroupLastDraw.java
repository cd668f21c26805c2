package com.app.beautycam.utils.gpufilters;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * A group that draws the given filters in order, built on the caller's live list.
 */
public class GPUImageFilterGroupLastDraw extends GPUImageFilterGroup {

    public GPUImageFilterGroupLastDraw(List<GPUImageFilter> filters) {
        super(filters);
    }
}
