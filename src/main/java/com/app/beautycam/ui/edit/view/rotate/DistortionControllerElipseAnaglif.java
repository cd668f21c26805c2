package com.app.beautycam.ui.edit.view.rotate;

import com.app.beautycam.utils.gpufilters.GPUImageAnaglifElipsFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Splits the colour channels inside an ellipse whose foci are the start and the current point of
 * the drag; green and blue are carried towards the finger.
 */
public class DistortionControllerElipseAnaglif extends DistortionController {

    private GPUImageAnaglifElipsFilter live;

    public DistortionControllerElipseAnaglif(DiatortionView view) {
        super(view);
    }

    @Override
    protected GPUImageFilter createFilter() {
        live = new GPUImageAnaglifElipsFilter();
        return live;
    }

    @Override
    protected void onMove(float fromX, float fromY, float toX, float toY) {
        live.setPosition(fromX, fromY, toX, toY);
    }

    /**
     * Equal foci give an empty ellipse.
     */
    @Override
    protected void reset() {
        live.setPosition(0, 0, 0, 0);
    }
}
