package com.app.beautycam.ui.edit.view.rotate;

import com.app.beautycam.utils.gpufilters.GPUImageElipsFilter;
import com.app.beautycam.utils.gpufilters.GPUImageElipsListFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Pushes the picture along the finger's path. A drag starts as one ellipse from its start to the
 * finger (GPUImageElipsFilter). Once that segment is longer than SEGMENT, the live filter becomes a
 * GPUImageElipsListFilter: each finished segment keeps its ellipse and a new segment starts at the
 * finger, so the push follows curves. A list holds MAX_SEGMENTS; a full list stays as its own pair
 * and a new list goes on.
 */
public class DistortionControllerElipse extends DistortionController {

    private static final float SEGMENT = 0.15f;

    /**
     * Groups of four the list shader reads before the list's position wraps to the start.
     */
    private static final int MAX_SEGMENTS = 12;

    private GPUImageFilter live;

    private float segmentX, segmentY;

    private int segments;

    public DistortionControllerElipse(DiatortionView view) {
        super(view);
    }

    @Override
    protected GPUImageFilter createFilter() {
        live = new GPUImageElipsFilter();
        return live;
    }

    @Override
    protected void onMove(float fromX, float fromY, float toX, float toY) {
        if (!isMoved) {
            segmentX = fromX;
            segmentY = fromY;
        }
        if (Math.hypot(toX - segmentX, toY - segmentY) <= SEGMENT) {
            if (live instanceof GPUImageElipsListFilter) {
                ((GPUImageElipsListFilter) live).setPosition(segmentX, segmentY, toX, toY);
            } else {
                ((GPUImageElipsFilter) live).setPosition(segmentX, segmentY, toX, toY);
            }
            return;
        }
        if (!(live instanceof GPUImageElipsListFilter)) {
            // The single ellipse becomes the first group of a list.
            view.removeLast();
            startList();
        }
        GPUImageElipsListFilter list = (GPUImageElipsListFilter) live;
        list.setPosition(segmentX, segmentY, toX, toY);
        list.next();
        segmentX = toX;
        segmentY = toY;
        // A full list would wrap over its first ellipse, so it is kept as it is.
        if (++segments >= MAX_SEGMENTS) {
            startList();
        }
    }

    private void startList() {
        live = new GPUImageElipsListFilter();
        segments = 0;
        view.addFilter(live);
        view.updateFilterGroup();
    }

    @Override
    protected void reset() {
        if (live instanceof GPUImageElipsListFilter) {
            view.removeLast();
            view.addFilter(createFilter());
            view.updateFilterGroup();
        } else {
            ((GPUImageElipsFilter) live).setPosition(0, 0, 0, 0);
        }
    }
}
