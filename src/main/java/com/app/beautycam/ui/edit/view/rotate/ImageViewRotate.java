/*
 * Shows a bitmap fitted inside its parent, rotated by an angle kept within plus or minus
 * RotateViewFragment.MAX_ANGLE degrees and enlarged just enough that the rotated image still fills
 * the view, with a white border and thirds grid on top. Two-finger rotation and one-finger drags
 * around the center both go through a RotateController. Each clamped angle is sent to the owning
 * RotateViewFragment's seek bar and percent scroller, whose change callbacks apply it through
 * setRotationCustom. oldRotation keeps the applied angle for relayout and for getRotateMatrix,
 * which builds the matrix for the saved bitmap.
 */
package com.app.beautycam.ui.edit.view.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.app.beautycam.ui.edit.view.scale.RotateController;
import com.app.beautycam.utils.Utils;

public class ImageViewRotate extends ImageView {
    private Paint paint = new Paint();
    private int colorGrid = Color.argb(102, 255, 255, 255);
    private int colorRect = Color.WHITE;

    Rect rectInt = new Rect();
    private boolean isDrawGrid = true;
    /**
     * Angle in degrees last applied by setRotationCustom; gestures add their change to it, and
     * onLayout reapplies it.
     */
    private float oldRotation = 0;
    private float oldScale = 1;

    /**
     * Receives every gesture angle; setRotationChangeListener must set it before touches arrive,
     * because setRotationCustomNotify reads it directly.
     */
    private RotateViewFragment rotateViewFragment;

    public ImageViewRotate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ImageViewRotate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewRotate(Context context) {
        super(context);
        init();
    }

    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        return null;
    }

    /**
     * Rotates about the center of a w x h bitmap, then scales by the factor computed from the
     * view's size. onMeasure gives the view the bitmap's aspect ratio up to rounding, so that
     * factor also covers the bitmap.
     */
    public Matrix getRotateMatrix(int w, int h) {

        float scale = getScaleNeeded(oldRotation);

        Matrix matrix = new Matrix();
        matrix.postRotate(oldRotation, w / 2, h / 2);
        matrix.postScale(scale, scale, w / 2, h / 2);

        return matrix;
    }

    // Scale needed so the rotated image still covers the whole view
    private float getScaleNeeded(final float rotation) {
        // View corners are mapped back through the inverse rotation into the unrotated frame, and
        // any corner left of or above the view needs the image enlarged about the center to reach
        // it. The fourth corner mirrors the first through the center, so three are enough.
        // Example: a 100x100 view at 45 degrees maps (0,0) to about (-20.7, 50), giving
        // (50+20.7)/50 ≈ 1.414.
        Matrix matrix = new Matrix();
        Matrix invertMatrix = new Matrix();
        matrix.postRotate(rotation, getWidth() / 2, getHeight() / 2);

        matrix.invert(invertMatrix);

        float array[] = {
                0, 0,
                getWidth(), 0,
                0, getHeight(),
        };

        invertMatrix.mapPoints(array);

        float x1 = array[0];
        float y1 = array[1];
        float x2 = array[2];
        float y2 = array[3];
        float x3 = array[4];
        float y3 = array[5];

        float scale = 1;

        scale = scaleDot(x1, y1, scale);
        scale = scaleDot(x2, y2, scale);
        scale = scaleDot(x3, y3, scale);

        return scale;
    }

    private void init() {
        rotateController = new RotateController(getContext()) {
            // isInRotation blocks drag handling during a two-finger rotation. lastScroll is the
            // previous drag point; it is cleared on down and at rotation start and end, so a new
            // drag begins without a jump.
            private boolean isInRotation = false;
            private PointF lastScroll = null;

            @Override
            public boolean onDown(MotionEvent e) {
                lastScroll = null;
                return super.onDown(e);
            }

            @Override
            public void onRotation(double radians, Point p1, Point p2) {
                // The gesture's radians become degrees and are treated as a change added to the
                // current angle.
                float digres = (float) (180 * radians / Math.PI);
                setRotateDiff(digres);
                super.onRotation(radians, p1, p2);
            }

            @Override
            public void onRotationGestureEnded(double angle, double speed, Point center, Point lastTouch) {
                isInRotation = false;
                lastScroll = null;
                super.onRotationGestureEnded(angle, speed, center, lastTouch);
            }

            @Override
            public void onRotationGestureStarted(double initialAngle, Point center, Point firstTouch) {
                isInRotation = true;
                lastScroll = null;
                super.onRotationGestureStarted(initialAngle, center, firstTouch);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                if (!isInRotation) {
                    if (lastScroll != null) {
                        Point center = new Point(getWidth() / 2, getHeight() / 2);
                        // atan2 takes x before y here, so each angle is measured from straight
                        // below the center; both are normalised to 0..360 before subtracting.
                        float angle1 = (float) Math.toDegrees(Math.atan2(lastScroll.x - center.x, lastScroll.y - center.y));
                        float angle2 = (float) Math.toDegrees(Math.atan2(e2.getX() - center.x, e2.getY() - center.y));

                        if (angle1 < 0) {
                            angle1 += 360;
                        }

                        if (angle2 < 0) {
                            angle2 += 360;
                        }

                        // Example: moving from 350 to 10 degrees gives 340, which setRotateDiff
                        // wraps to -20.
                        float digres = angle1 - angle2;

                        setRotateDiff(digres);
                    }

                    lastScroll = new PointF(e2.getX(), e2.getY());
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            // Wraps the change into -180..180, adds it to oldRotation and clamps the sum to plus
            // or minus MAX_ANGLE, so 20 plus 10 becomes 25. It only notifies the controls;
            // oldRotation changes when their callbacks call setRotationCustom.
            private void setRotateDiff(float digres) {
                if (digres < -180) {
                    digres += 360;
                }

                if (digres > 180) {
                    digres -= 360;
                }

                float newAngle = oldRotation + digres;

                if (newAngle > RotateViewFragment.MAX_ANGLE)
                    newAngle = RotateViewFragment.MAX_ANGLE;

                if (newAngle < -RotateViewFragment.MAX_ANGLE)
                    newAngle = -RotateViewFragment.MAX_ANGLE;
                setRotationCustomNotify(newAngle);
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);

            Drawable drawable = getDrawable();

            if (drawable != null && isDrawGrid) {
                // The rectangle stops one pixel short of the view size so the right and bottom
                // lines stay on the canvas; in a 301-wide view the vertical thirds fall at x = 100
                // and 200.
                rectInt.set(0, 0, getWidth() - 1, getHeight() - 1);

                paint.setColor(colorRect);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                canvas.drawLine(rectInt.left, rectInt.top, rectInt.left, rectInt.bottom, paint);
                canvas.drawLine(rectInt.left, rectInt.top, rectInt.right, rectInt.top, paint);
                canvas.drawLine(rectInt.left, rectInt.bottom, rectInt.right, rectInt.bottom, paint);
                canvas.drawLine(rectInt.right, rectInt.top, rectInt.right, rectInt.bottom, paint);

                paint.setColor(colorGrid);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);

                canvas.drawLine(rectInt.left + rectInt.width() / 3, rectInt.top, rectInt.left + rectInt.width() / 3, rectInt.bottom, paint);
                canvas.drawLine(rectInt.left, rectInt.top + rectInt.height() / 3, rectInt.right, rectInt.top + rectInt.height() / 3, paint);
                canvas.drawLine(rectInt.left, rectInt.bottom - rectInt.height() / 3, rectInt.right, rectInt.bottom - rectInt.height() / 3, paint);
                canvas.drawLine(rectInt.right - rectInt.width() / 3, rectInt.top, rectInt.right - rectInt.width() / 3, rectInt.bottom, paint);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The image matrix depends on the view size, so the stored angle is rebuilt after every
        // layout.
        setRotationCustom(oldRotation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Fits the bitmap inside the offered size less a 10 dp margin per side, keeping its aspect
        // ratio, and measures exactly to that. With a 20 px margin, 1040x1540 leaves 1000x1500,
        // and a 2000x1000 bitmap scales by min(0.5, 1.5) to 1000x500.
        int margin = (int) Utils.dpToPx(10, getContext());
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - margin * 2;
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - margin * 2;

        Bitmap bitmap = getBitmap();

        if (bitmap != null) {
            float scaleX = (float) maxWidth / bitmap.getWidth();
            float scaleY = (float) maxHeight / bitmap.getHeight();

            float min = Math.min(scaleX, scaleY);

            maxWidth = (int) (bitmap.getWidth() * min);
            maxHeight = (int) (bitmap.getHeight() * min);

            super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private RotateController rotateController;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed so the controller sees each gesture from down to up.
        rotateController.onTouchEvent(event);
        return true;
    }

    private float scaleDot(float x1, float y1, float scale) {
        if (x1 < 0) {
            float scaleNew = (getWidth() / 2 - x1) / (getWidth() / 2);

            if (scaleNew > scale)
                scale = scaleNew;
        }

        if (y1 <= 0) {
            float scaleNew = (getHeight() / 2 - y1) / (getHeight() / 2);

            if (scaleNew > scale)
                scale = scaleNew;
        }

        return scale;
    }

    public void setDrawGrid(boolean drawGrid) {
        isDrawGrid = drawGrid;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The parent relayout lets onMeasure size this view to the new bitmap.
        getParent().requestLayout();
    }

    public void setRotationChangeListener(RotateViewFragment rotateViewFragment){
        this.rotateViewFragment = rotateViewFragment;
    }

    public void setRotationCustom(float newAngle) {

        // Nothing is applied without a drawable, or when its intrinsic width is zero and would be
        // divided by below.
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0)
            return;

        float scale = getScaleNeeded(newAngle);
        int w = getWidth() / 2;
        int h = getHeight() / 2;

        setScaleType(ScaleType.MATRIX);
        Matrix matrix2 = new Matrix();

        // Order matters: fit the drawable's width to the view (2000 px into 1000 px gives 0.5),
        // rotate about the view center, then enlarge by the cover scale about that same center.
        float scale1 = (float) getWidth() / getDrawable().getIntrinsicWidth();
        matrix2.postScale(scale1, scale1);
        matrix2.postRotate(newAngle, w, h);
        matrix2.postScale(scale, scale, w, h);

        setImageMatrix(matrix2);

        oldRotation = newAngle;
        oldScale = scale;
        invalidate();
    }

    protected void setRotationCustomNotify(float newAngle) {
        // Maps -MAX_ANGLE..MAX_ANGLE onto 0..1: 10 degrees gives (10+25)/50 = 0.7, which is
        // progress 70 on a seek bar with max 100.
        double percent = (newAngle + RotateViewFragment.MAX_ANGLE) / 2f / RotateViewFragment.MAX_ANGLE;

       int progress = (int) (rotateViewFragment.getSeekBar().getMax() * percent);
        rotateViewFragment.getSeekBar().setProgress(progress);
        rotateViewFragment.getPercentScroller().setPercent(percent);
    }
}
