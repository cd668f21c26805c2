package com.app.beautycam.ui.edit.view.scale;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.app.beautycam.ui.edit.EditActivity;

/**
 * One item placed on the picture. Its matrix maps the item's own units onto picture pixels, so the
 * same item draws on the screen canvas (through the view's picture-to-screen matrix) and on the
 * full-size bitmap.
 */
public class Controller {

    private final EditActivity activity;

    private final Matrix matrix = new Matrix();

    private ImageViewRotate view;

    private ControllerItem item;

    public Controller(EditActivity activity) {
        this.activity = activity;
    }

    public void setView(ImageViewRotate view) {
        this.view = view;
    }

    public void setItem(ControllerItem item) {
        this.item = item;
        item.controller = this;
    }

    public ControllerItem getItem() {
        return item;
    }

    EditActivity getActivity() {
        return activity;
    }

    Matrix getMatrix() {
        return matrix;
    }

    /**
     * Whether the picture point (x, y) lies on the item.
     */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= item.getWidth() && point[1] >= 0 && point[1] <= item.getHeight();
    }

    /**
     * The item's middle in picture pixels.
     */
    float[] getCenter() {
        float[] center = {item.getWidth() / 2, item.getHeight() / 2};
        matrix.mapPoints(center);
        return center;
    }

    void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        redraw();
    }

    void scale(float factor) {
        float[] center = getCenter();
        matrix.postScale(factor, factor, center[0], center[1]);
        redraw();
    }

    void rotate(float degrees) {
        float[] center = getCenter();
        matrix.postRotate(degrees, center[0], center[1]);
        redraw();
    }

    /**
     * Scales the item across its own vertical middle line; -1 mirrors it.
     */
    void mirror(float factor) {
        matrix.preScale(factor, 1, item.getWidth() / 2, item.getHeight() / 2);
        redraw();
    }

    /**
     * The outline of the item, drawn in screen pixels so its width does not follow the zoom.
     */
    void drawBorder(Canvas canvas, Matrix pictureToScreen, Paint paint) {
        float w = item.getWidth();
        float h = item.getHeight();
        float[] corners = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(corners);
        pictureToScreen.mapPoints(corners);
        Path path = new Path();
        path.moveTo(corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            path.lineTo(corners[i], corners[i + 1]);
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }
}
