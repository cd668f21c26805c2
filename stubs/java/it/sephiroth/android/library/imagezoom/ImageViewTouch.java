/*
 * Replacement for imagezoom 2.3.0's ImageViewTouch (small working replacement; the build leaves
 * the library's copy and its nested classes out, the rest of imagezoom stays the served one). The
 * app was built on a fork whose single-tap listener gets the MotionEvent (OnSigleTapConfirmed);
 * this is own code on the served ImageViewTouchBase: pinch zoom, pan, double tap and single tap.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ImageViewTouch extends ImageViewTouchBase {

    public interface OnSigleTapConfirmed {
        void onSigleTapConfirmed(MotionEvent e);
    }

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean doubleTapEnabled = true;
    private OnSigleTapConfirmed singleTapListener;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(getMinScale(), Math.min(getScale() * detector.getScaleFactor(), getMaxScale()));
                mUserScaled = true;
                zoomTo(scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollBy(-distanceX, -distanceY);
                return true;
            }

            /** Zooms in twice from the fitted size at the tapped point, or back to it. */
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapEnabled) {
                    float scale = getScale() > getMinScale() + 0.01f
                            ? getMinScale() : Math.min(getMinScale() * 2f, getMaxScale());
                    mUserScaled = true;
                    zoomTo(scale, e.getX(), e.getY(), mDefaultAnimationDuration);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSigleTapConfirmed(e);
                }
                return true;
            }
        });
    }

    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    public void setOnSingleTapConfirmedListener(OnSigleTapConfirmed listener) {
        singleTapListener = listener;
    }

    /**
     * The served base takes its view port from onLayout's position in the parent, which shifts the
     * image by the view's offset there (a centred square, a collage cell's margins); the image matrix
     * works in the view's own coordinates.
     */
    @Override
    protected void onViewPortChanged(float left, float top, float right, float bottom) {
        super.onViewPortChanged(0, 0, right - left, bottom - top);
    }

    /**
     * The served base caps zoom at four times the picture's pixel size, which in a view laid out far larger than
     * its picture (a collage cell drawn at the output size) is below the fitted size; the cap never goes below it.
     */
    @Override
    protected float computeMaxZoom() {
        return Math.max(1f, super.computeMaxZoom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
