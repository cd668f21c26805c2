package com.app.beautycam.ui.edit.view.scale;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns the touch events given to onTouchEvent into gestures: the GestureDetector callbacks
 * (onDown, onScroll, ...) for fingers moving, onScale for a pinch, and for two fingers turning
 * onRotationGestureStarted, then onRotation with each change of angle, then
 * onRotationGestureEnded. Angles are in radians and grow clockwise on screen. Subclasses override
 * the callbacks they need; the rotation ones do nothing here.
 */
public class RotateController extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

    private static final int NO_POINTER = -1;

    private final GestureDetector gestureDetector;

    private final ScaleGestureDetector scaleGestureDetector;

    private int firstPointerId = NO_POINTER;

    private int secondPointerId = NO_POINTER;

    private double lastAngle;

    private double totalAngle;

    private long lastTime;

    private double speed;

    private final Point center = new Point();

    private final Point touch = new Point();

    public RotateController(Context context) {
        gestureDetector = new GestureDetector(context, this);
        // A finger held still must not stop the drag that follows.
        gestureDetector.setIsLongpressEnabled(false);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        updateRotation(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The first two fingers down make the rotation; it ends when either of them lifts.
     */
    private void updateRotation(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (firstPointerId == NO_POINTER && event.getPointerCount() >= 2) {
                    firstPointerId = event.getPointerId(0);
                    secondPointerId = event.getPointerId(1);
                    lastAngle = getAngle(event, 0, 1);
                    totalAngle = 0;
                    speed = 0;
                    lastTime = event.getEventTime();
                    updatePoints(event, 0, 1);
                    onRotationGestureStarted(lastAngle, new Point(center), new Point(touch));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstPointerId != NO_POINTER) {
                    int first = event.findPointerIndex(firstPointerId);
                    int second = event.findPointerIndex(secondPointerId);
                    if (first < 0 || second < 0) {
                        break;
                    }
                    double angle = getAngle(event, first, second);
                    double increment = angle - lastAngle;
                    // Crossing the +-pi line is a small step, not almost a full turn.
                    if (increment > Math.PI) {
                        increment -= 2 * Math.PI;
                    } else if (increment < -Math.PI) {
                        increment += 2 * Math.PI;
                    }
                    if (increment != 0) {
                        long time = event.getEventTime();
                        if (time > lastTime) {
                            speed = increment * 1000.0 / (time - lastTime);
                        }
                        lastTime = time;
                        lastAngle = angle;
                        totalAngle += increment;
                        updatePoints(event, first, second);
                        onRotation(increment, new Point(center), new Point(touch));
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int id = event.getPointerId(event.getActionIndex());
                if (id == firstPointerId || id == secondPointerId) {
                    endRotation();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endRotation();
                break;
        }
    }

    private void endRotation() {
        if (firstPointerId != NO_POINTER) {
            firstPointerId = NO_POINTER;
            secondPointerId = NO_POINTER;
            onRotationGestureEnded(totalAngle, speed, new Point(center), new Point(touch));
        }
    }

    private static double getAngle(MotionEvent event, int first, int second) {
        return Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first));
    }

    /**
     * center is the middle between the two fingers, touch the first finger.
     */
    private void updatePoints(MotionEvent event, int first, int second) {
        center.set((int) ((event.getX(first) + event.getX(second)) / 2), (int) ((event.getY(first) + event.getY(second)) / 2));
        touch.set((int) event.getX(first), (int) event.getY(first));
    }

    /**
     * Answers true so the detector keeps delivering the gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Nothing to finish: each onScale already passed its change on.
    }

    /**
     * Called when two fingers go down, with their angle.
     */
    public void onRotationGestureStarted(double initialAngle, Point center, Point firstTouch) {
        // A hook for subclasses.
    }

    /**
     * Called with the change of angle since the previous call.
     */
    public void onRotation(double radians, Point center, Point touch) {
        // A hook for subclasses.
    }

    /**
     * Called when one of the two fingers lifts, with the whole angle turned and the last speed in
     * radians per second.
     */
    public void onRotationGestureEnded(double angle, double speed, Point center, Point lastTouch) {
        // A hook for subclasses.
    }
}
