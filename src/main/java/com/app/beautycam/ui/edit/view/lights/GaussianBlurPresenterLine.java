/*
 * Variant of the presenter for a straight band rather than a circle. onInit reloads the mask from
 * another drawable, and onResetMaskSize stretches it into a very wide horizontal strip covering
 * the middle half of the bitmap height. onDrawArea outlines the band with two parallel lines.
 * Scale is limited relative to the mask's reset size instead of the bitmap's size. Rotation,
 * scrolling, centre clamping and onDraw_ come unchanged from GaussianBlurPresenter.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.ScaleGestureDetector;

import huhu.cat.meo.R;

public class GaussianBlurPresenterLine extends GaussianBlurPresenter {

    /**
     * Only the top edge (points 0–3) and the bottom edge (points 4–7) are drawn, since the band's
     * ends lie far outside the image.
     */
    public void onDrawArea(Canvas canvas, Matrix matrixScreen, int alpha) {
        Rect bounds = mask.getBounds();

        float[] points = new float[]{
                bounds.left,bounds.top,
                bounds.right,bounds.top,
                bounds.left,bounds.bottom,
                bounds.right,bounds.bottom,
        };


        // The corners pass first through the mask matrix and then through the screen matrix, the
        // same order the circular outline uses.
        maskMatrix.mapPoints(points);
        matrixScreen.mapPoints(points);


        paintArea.setAlpha(alpha);

        paintArea.setStrokeWidth(5);
        paintArea.setColor(colorShadow);
        paintArea.setAlpha(alpha / 2);
        canvas.drawLine(points[0],points[1],points[2],points[3], paintArea);
        canvas.drawLine(points[4],points[5],points[6],points[7], paintArea);

        paintArea.setStrokeWidth(3);
        paintArea.setColor(colorArea);
        paintArea.setAlpha(alpha);
        canvas.drawLine(points[0],points[1],points[2],points[3], paintArea);
        canvas.drawLine(points[4],points[5],points[6],points[7], paintArea);
    }


    @Override
    public void onInit(Context context) {
        // The parent sets up the paints and a first mask; that mask is then replaced below and
        // given the same DST_IN mode.
        super.onInit(context);


        if (context != null && context.getResources() != null) {
            mask = (BitmapDrawable) context.getResources().getDrawable(R.attr.buttonTint);
            if (mask != null && mask.getPaint()!= null) {
                mask.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            }
        }

    }

    @Override
    public void onResetMaskSize(Bitmap bitmap) {
        // Worked values for 400x300: marginTop = 75 and the diagonal is 500, so marginLeft = 2000
        // and the bounds are (-2000, 75, 2400, 225). The band is half the bitmap's height.
        int marginTop = bitmap.getHeight() / 4;
        // stretch the band far beyond the bitmap so rotation never exposes its ends
        int marginLeft = (int) Math.sqrt(bitmap.getWidth() * bitmap.getWidth() + bitmap.getHeight() * bitmap.getHeight());
        marginLeft *= 4;
        mask.setBounds(-marginLeft, bitmap.getHeight() / 4, bitmap.getWidth() + marginLeft, bitmap.getHeight() - marginTop);
    }



    public void onScale(ScaleGestureDetector detector, Bitmap bitmap) {
        float scale = detector.getScaleFactor();

        float[] center = getMaskCenter();
        maskMatrix.postScale(scale, scale, center[0], center[1]);

        float min = 1;
        // Mapping a radius of 1 gives the matrix's current scale factor, so the band is kept
        // between 0.25 and 2 times its reset size.
        float r_drawable = maskMatrix.mapRadius(min);
        if (r_drawable > 2 || r_drawable < min / 4) {
            maskMatrix.postScale(1/scale, 1/scale, center[0], center[1]);
        }

        normolizeCenter(bitmap);
    }

}
