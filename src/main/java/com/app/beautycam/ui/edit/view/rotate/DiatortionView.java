package com.app.beautycam.ui.edit.view.rotate;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The screen a DistortionController draws on. It keeps the filters as (pass-through, effect)
 * pairs; the last pair holds the live effect that the current gesture changes.
 */
public interface DiatortionView {

    /**
     * Appends a pair made of a pass-through filter and the given one.
     */
    void addFilter(GPUImageFilter filter);

    /**
     * Drops the last pair.
     */
    void removeLast();

    void requestRender();

    /**
     * Hands the current list to the renderer again, after pairs were added or removed.
     */
    void updateFilterGroup();
}
