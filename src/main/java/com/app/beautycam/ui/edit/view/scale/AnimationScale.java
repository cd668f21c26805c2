/*
 * Drives a 250 ms animation whose cumulative scale runs linearly from 1 to -1, and passes each
 * frame's step factor to the overridable onScale hook.
 */
package com.app.beautycam.ui.edit.view.scale;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimationScale extends Animation {

    private static final long DURATION = 250;

    private float scaleOld = 1;

    public AnimationScale() {
        setDuration(DURATION);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The target cumulative scale is l = 1 - 2t, and dividing it by scaleOld gives this
        // frame's step. For example, with scaleOld 0.5 at t = 0.75, l is -0.5 and the step is -1.
        float l = -2 * interpolatedTime + 1;
        float scale = 1;
        if (scaleOld != 0) {
            scale = l / scaleOld;
        }
        // At t = 0.5 the step would be 0, which would pin the product at zero for good, so a step
        // of 1 is sent instead.
        if (scaleOld * scale == 0) {
            scale = 1;
        }
        scaleOld = scaleOld * scale;
        onScale(scale);
    }

    public void onScale(float scale) {

    }

    @Override
    public void cancel() {
        super.cancel();

        // Runs the final frame so the cumulative scale ends at -1. The Transformation is never
        // read, so null is passed.
        applyTransformation(1, null);
    }
}
