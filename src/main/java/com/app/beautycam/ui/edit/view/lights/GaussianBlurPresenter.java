/*
 * Holds a circular mask drawable and the matrix that places it over a bitmap, and turns touch
 * gestures into changes to that matrix. onInit must run first, because it loads the mask and
 * creates the paints. The mask paint uses DST_IN and the paint for the four surrounding rectangles
 * uses DST_OUT, so onDraw_ keeps only canvas pixels inside the mask. onResetMaskSize fits the mask
 * to a centred square of the bitmap. onRotation, onScale and onScroll post transforms to
 * maskMatrix, and each ends with normolizeCenter so the mask centre stays inside the bitmap.
 * onDrawArea draws the outline in screen space.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import huhu.cat.meo.R;

public class GaussianBlurPresenter {

    /**
     * Stroke paint shared by both outline passes; its width, colour and alpha are reset before
     * each circle or line is drawn.
     */
    protected Paint paintArea;
    protected BitmapDrawable mask;

    protected RectF areaRect = new RectF();
    /**
     * Maps mask-bounds coordinates into bitmap coordinates; every gesture accumulates into this
     * matrix with post-operations.
     */
    protected Matrix maskMatrix = new Matrix();
    /**
     * The alpha in these colours is replaced by the setAlpha call that follows each setColor in
     * the outline passes.
     */
    protected int colorShadow = Color.parseColor("#80000000");
    protected int colorArea = Color.parseColor("#ffffffff");


    // keeps the mask center inside the bitmap
    public void normolizeCenter(Bitmap bitmap) {
        // The bounds are mapped once, so the x and y corrections both use the centre as it was
        // before either shift; for example, a centre at x = -30 is moved right by 30.
        RectF rect = new RectF(mask.getBounds());
        maskMatrix.mapRect(rect);
        if (rect.centerX() < 0){
            float t = -rect.centerX();
            maskMatrix.postTranslate(t,0);
        }
        if (rect.centerX() > bitmap.getWidth()){
            float t = bitmap.getWidth() - rect.centerX();
            maskMatrix.postTranslate(t,0);
        }

        if (rect.centerY() < 0){
            float t = -rect.centerY();
            maskMatrix.postTranslate(0,t);
        }
        if (rect.centerY() > bitmap.getHeight()){
            float t = bitmap.getHeight() - rect.centerY();
            maskMatrix.postTranslate(0,t);
        }
    }

    private Paint paintShadows;
    public void onDraw_(Canvas canvas) {
        // Everything below is drawn in mask coordinates, and the canvas keeps this concatenated
        // matrix after the method returns.
        canvas.concat(maskMatrix);

        // Large enough that the four rectangles cover all of the canvas outside the mask bounds.
        int SIZE = 100000;

        Rect r = mask.getBounds();

        Rect b1 = new Rect(-SIZE, -SIZE, r.left,SIZE);
        Rect b2 = new Rect(r.right, -SIZE,SIZE, SIZE);
        Rect b3 = new Rect(-SIZE, -SIZE,SIZE, r.top);
        Rect b4 = new Rect(-SIZE, r.bottom,SIZE, SIZE);

        // With DST_OUT and opaque black, these rectangles clear everything outside the mask
        // bounds, even where they overlap at the corners.
        canvas.drawRect(b1, paintShadows);
        canvas.drawRect(b2, paintShadows);
        canvas.drawRect(b3, paintShadows);
        canvas.drawRect(b4, paintShadows);

        // With DST_IN, the mask's own alpha then trims the area inside the bounds to the mask's
        // shape.
        mask.draw(canvas);

    }

    public void onDrawArea(Canvas canvas, Matrix matrixScreen, int alpha) {
        Rect bounds = mask.getBounds();
        // Radius is half the bounds width, taken in mask units and scaled by each matrix below,
        // alongside the centre.
        float radius = bounds.width()/2;

        areaRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        maskMatrix.mapRect(areaRect);


        matrixScreen.mapRect(areaRect);

        radius = maskMatrix.mapRadius(radius);
        radius = matrixScreen.mapRadius(radius);
        paintArea.setStrokeWidth(5);
        paintArea.setColor(colorShadow);
        // A wide, half-transparent dark stroke is drawn first, and then a thin white stroke on top
        // of it; for alpha 255, the dark pass uses 127.
        paintArea.setAlpha(alpha / 2);
        canvas.drawCircle(areaRect.centerX(), areaRect.centerY(), radius, paintArea);

        paintArea.setStrokeWidth(3);
        paintArea.setColor(colorArea);
        paintArea.setAlpha(alpha);
        canvas.drawCircle(areaRect.centerX(), areaRect.centerY(), radius, paintArea);
    }

    public void onInit(Context context) {
        mask = (BitmapDrawable) context.getResources().getDrawable(R.attr.buttonTintMode);
        mask.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));


        paintArea = new Paint();
        paintArea.setAntiAlias(true);
        paintArea.setColor(0xffffffff);
        paintArea.setStyle(Paint.Style.STROKE);

        paintShadows = new Paint();
        paintShadows.setAntiAlias(false);
        paintShadows.setColor(0xff000000);
        paintShadows.setStyle(Paint.Style.FILL);
        paintShadows.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * Fits the mask to the largest centred square; for a 400x300 bitmap, sd = 50 and the bounds
     * are (50, 0, 350, 300).
     */
    public void onResetMaskSize(Bitmap bitmap) {
        if (bitmap == null || mask == null)
            return;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            int sd = (bitmap.getWidth() - bitmap.getHeight()) / 2;
            mask.setBounds(sd + 0, 0, bitmap.getWidth() - sd, bitmap.getHeight());
        } else {
            int sd = (bitmap.getHeight() - bitmap.getWidth()) / 2;
            mask.setBounds(0, sd, bitmap.getWidth(), bitmap.getHeight() - sd);
        }
    }

    /**
     * The centre of the mask bounds where maskMatrix puts it: the pivot that turns and scales the
     * mask in place.
     */
    protected float[] getMaskCenter() {
        Rect r = mask.getBounds();
        float[] center = new float[]{r.centerX(), r.centerY()};
        maskMatrix.mapPoints(center);
        return center;
    }

    public void onRotation(double increment, Point prevPoint, Point currentPoint, Bitmap bitmap) {
        // The increment arrives in radians, while Matrix rotation expects degrees; the pivot is
        // the mask centre, so the mask turns in place.
        float increment_degree = (float) Math.toDegrees(increment);
        float[] center = getMaskCenter();
        maskMatrix.postRotate(increment_degree, center[0], center[1]);

        normolizeCenter(bitmap);
    }

    public void onScale(ScaleGestureDetector detector, Bitmap bitmap) {
        float scale = detector.getScaleFactor();

        float[] center = getMaskCenter();
        maskMatrix.postScale(scale, scale, center[0], center[1]);

        int w = bitmap.getWidth() / 2;
        int h = bitmap.getHeight() / 2;

        // Worked limits for a 400x300 bitmap: w = 200, h = 150, r_img = 250 and min = 150. The
        // scaled radius must stay between 150 / 8 = 18.75 and 250.
        double r_img = Math.sqrt(w * w + h * h);
        float min = Math.min(w, h);


        // undo the scale when the mask gets too large or too small
        float r_drawable = maskMatrix.mapRadius(min);
        if (r_drawable > r_img || r_drawable < min / 8) {
            // Scaling by the inverse about the same pivot exactly cancels the step that went past
            // a limit, so the gesture stops at the boundary.
            maskMatrix.postScale(1 / scale, 1 / scale, center[0], center[1]);
        }

        normolizeCenter(bitmap);
    }

    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, Bitmap bitmap, Matrix matrix_screen_invert) {

        Matrix m1 = new Matrix(matrix_screen_invert);
        Matrix m_inverted = new Matrix();

        // The supplied matrix is inverted to map screen distances into bitmap distances;
        // mapVectors ignores translation, so only scale and rotation apply.
        m1.invert(m_inverted);

        // GestureDetector reports distance as previous minus current, so the values are negated to
        // make the mask follow the finger.
        float[] delta = new float[]{-distanceX, -distanceY};
        m_inverted.mapVectors(delta);
        maskMatrix.postTranslate(delta[0], delta[1]);

        normolizeCenter(bitmap);
    }

}
