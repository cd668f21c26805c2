package com.app.beautycam.ui.edit.view.size.controller;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.app.beautycam.ui.edit.view.scale.RotateController;

/**
 * Keeps the matrix of one image under the fingers: one finger moves it, and two fingers either
 * scale or rotate it about the image's middle. A two-finger gesture does a single action: the
 * first of scaling (past SCALE_THRESHOLD) and turning (past ROTATION_THRESHOLD) to start wins
 * until the fingers lift, and the image does not move meanwhile. Each callback updates matrix
 * before a subclass copies it.
 */
public class MatrixControllerSingleAction extends RotateController {

    private static final float SCALE_THRESHOLD = 0.05f;

    private static final double ROTATION_THRESHOLD = Math.toRadians(5);

    private static final int ACTION_NONE = 0;
    private static final int ACTION_SCALE = 1;
    private static final int ACTION_ROTATE = 2;

    public Matrix matrix = new Matrix();

    /**
     * The image in its own pixels; its middle, through matrix, is the pivot.
     */
    private final RectF initialRect = new RectF();

    private int action = ACTION_NONE;

    /**
     * Scale and rotation gathered while no action has been chosen yet.
     */
    private float pendingScale = 1;

    private double pendingRotation;

    public MatrixControllerSingleAction(Context context) {
        super(context);
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    public void setInitialRect(RectF initialRect) {
        this.initialRect.set(initialRect);
    }

    /**
     * Each new touch and each new pair of fingers chooses its action afresh.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        resetAction();
        return super.onDown(e);
    }

    @Override
    public void onRotationGestureStarted(double initialAngle, Point center, Point firstTouch) {
        resetAction();
    }

    private void resetAction() {
        action = ACTION_NONE;
        pendingScale = 1;
        pendingRotation = 0;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e2.getPointerCount() == 1) {
            matrix.postTranslate(-distanceX, -distanceY);
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        onScale(detector.getScaleFactor(), detector.getScaleFactor());
        return true;
    }

    /**
     * Scales by the given change, across and down.
     */
    public void onScale(float scaleFactor, float scaleFactor2) {
        if (action == ACTION_ROTATE) {
            return;
        }
        if (action == ACTION_NONE) {
            pendingScale *= scaleFactor;
            if (Math.abs(pendingScale - 1) < SCALE_THRESHOLD) {
                return;
            }
            // The change gathered so far is applied at once.
            action = ACTION_SCALE;
            scaleFactor = pendingScale;
            scaleFactor2 = pendingScale;
        }
        float[] center = getCenter();
        matrix.postScale(scaleFactor, scaleFactor2, center[0], center[1]);
    }

    @Override
    public void onRotation(double angle, Point rotationPoint, Point firstRotationPoint) {
        if (action == ACTION_SCALE) {
            return;
        }
        if (action == ACTION_NONE) {
            pendingRotation += angle;
            if (Math.abs(pendingRotation) < ROTATION_THRESHOLD) {
                return;
            }
            action = ACTION_ROTATE;
            angle = pendingRotation;
        }
        float[] center = getCenter();
        matrix.postRotate((float) Math.toDegrees(angle), center[0], center[1]);
    }

    private float[] getCenter() {
        float[] center = {initialRect.centerX(), initialRect.centerY()};
        matrix.mapPoints(center);
        return center;
    }
}
