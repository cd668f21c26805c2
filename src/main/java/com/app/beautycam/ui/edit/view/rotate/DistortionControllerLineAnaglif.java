package com.app.beautycam.ui.edit.view.rotate;

import com.app.beautycam.utils.gpufilters.GPUImageAnaglifDistortion;
import com.app.beautycam.utils.gpufilters.GPUImageAnaglifDistortionRightlFilter;
import com.app.beautycam.utils.gpufilters.GPUImageAnaglifDistortionTopFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Splits the colour channels along a stripe through the point where the finger went down. A
 * mostly horizontal drag uses a horizontal stripe with the channels moving along x (the Rightl
 * filter), a mostly vertical one a vertical stripe moving along y (the Top filter). The longer the
 * drag, the stronger the split, in the direction of the drag.
 */
public class DistortionControllerLineAnaglif extends DistortionController {

    /**
     * Half the stripe width, in texture units.
     */
    private static final float HALF_BAND = 0.06f;

    private static final float SHIFT_SCALE = 0.2f;

    private GPUImageAnaglifDistortion live;

    private boolean isHorizontal;

    public DistortionControllerLineAnaglif(DiatortionView view) {
        super(view);
    }

    @Override
    protected GPUImageFilter createFilter() {
        live = new GPUImageAnaglifDistortionRightlFilter();
        return live;
    }

    @Override
    protected void onMove(float fromX, float fromY, float toX, float toY) {
        if (!isMoved) {
            // The direction is chosen once per drag, on its first move.
            isHorizontal = Math.abs(toX - fromX) >= Math.abs(toY - fromY);
            if (isHorizontal != live instanceof GPUImageAnaglifDistortionRightlFilter) {
                view.removeLast();
                live = isHorizontal ? new GPUImageAnaglifDistortionRightlFilter() : new GPUImageAnaglifDistortionTopFilter();
                view.addFilter(live);
                view.updateFilterGroup();
            }
        }
        // A positive shift samples further along the axis, which moves the picture back, so the
        // sign is turned to make the channels follow the finger.
        if (isHorizontal) {
            live.setArea(fromY - HALF_BAND, fromY + HALF_BAND);
            // The Rightl shader has no shift at x = 1 - (ortogonalCenter - 0.5) * 2: here the
            // start of the drag.
            live.setOrtogonalCenter(1.0f - fromX / 2.0f);
            live.setShift(-(toX - fromX) * SHIFT_SCALE);
        } else {
            live.setArea(fromX - HALF_BAND, fromX + HALF_BAND);
            // The Top shader is strongest at y = ortogonalCenter * 2: here the start of the drag.
            live.setOrtogonalCenter(fromY / 2.0f);
            live.setShift(-(toY - fromY) * SHIFT_SCALE);
        }
    }

    @Override
    protected void reset() {
        live.setArea(0, 0);
        live.setShift(0);
    }
}
