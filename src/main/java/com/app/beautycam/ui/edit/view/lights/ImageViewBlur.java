/*
 * Displays a photo and, once a background task has produced a half-size blurred copy, draws that
 * copy over it through an area drawn by a swappable presenter (radial or linear). setImageBitmap
 * starts the blur task; until it finishes, bitmap and bitmapBlur hold the same object, and
 * isBlurLoaded reads that reference equality as its flag. While the blur is loaded, onTouchEvent
 * sends gestures through the rotate controller into the presenter. It also tracks touch state so
 * onDraw shows the area outline fully during a touch and fades it over 500 ms afterwards.
 * getBitmapFormated bakes the effect into the source, and recycle frees the blurred copy.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.scale.RotateController;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.view.ImageViewSafe;
import com.app.beautycam.utils.view.WaiterDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import huhu.cat.meo.R;

public class ImageViewBlur extends ImageViewSafe {
    private static final int ANIMATION_DURATION = 500;
    private Bitmap bitmap;
    /**
     * Half-size blurred copy, or the very same object as bitmap while no blur is loaded.
     */
    private Bitmap bitmapBlur;
    /**
     * Time in ms when the last touch ended or a refresh was forced; onDraw fades the outline from
     * this moment.
     */
    private long lastTouch;
    private BlurTaskImpl loadTask;
    private Paint paintBitmap = new Paint();
    private Paint paintBase = new Paint();
    private GaussianBlurPresenter presenter = new GaussianBlurPresenter();
    /**
     * Forwards rotate, scale and scroll gestures to whichever presenter is current, and only while
     * a source bitmap exists; scroll also passes the view's current image matrix.
     */
    private RotateController rotateController = new RotateController(getContext()) {
        @Override
        public void onRotation(double radians, Point point1, Point point2) {
            if ((ImageViewBlur.this.bitmap != null) && (ImageViewBlur.this.presenter != null)) {
                ImageViewBlur.this.presenter.onRotation(radians, point1, point2, ImageViewBlur.this.bitmap);
            }
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if ((ImageViewBlur.this.bitmap != null) && (ImageViewBlur.this.presenter != null)) {
                ImageViewBlur.this.presenter.onScale(detector, ImageViewBlur.this.bitmap);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            if ((ImageViewBlur.this.bitmap != null) && (ImageViewBlur.this.presenter != null)) {
                ImageViewBlur.this.presenter.onScroll(event1, event2, distanceX, distanceY, ImageViewBlur.this.bitmap, ImageViewBlur.this.getImageMatrix());
            }
            return true;
        }
    };
    private RectF rectClip = new RectF();
    /**
     * True from a down or move event until an up, cancel or outside event.
     */
    private boolean isTouchNow = false;

    public ImageViewBlur(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewBlur(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void cancelLoadTask() {
        if ((loadTask != null) && (!loadTask.isCancelled())) {
            // cancel(true) also requests interruption of the running background work.
            loadTask.cancel(true);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Bakes the current effect into a mutable copy of the source, which becomes the source.
     * Afterwards the blurred copy is recycled and both fields point at the new source, so
     * isBlurLoaded() turns false and touches are ignored until a new image is set. With no blur
     * loaded, the source is returned untouched.
     */
    public Bitmap getBitmapFormated() {
        Bitmap result;
        // With no blur loaded, there is nothing to bake.
        if (bitmapBlur == bitmap) {
            result = bitmap;
        } else {
            // Canvas needs a mutable bitmap, so the effect is drawn into an ARGB_8888 copy that
            // replaces the source reference.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            // No image matrix is applied here, so the presenter and the 2x blur draw in source
            // pixel coordinates, matching what onDraw draws after concat.
            presenter.onDraw_(canvas);
            canvas.restore();
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(2.0F, 2.0F);
            canvas.drawBitmap(bitmapBlur, scaleMatrix, paintBitmap);
            if ((bitmapBlur != null) && (!bitmapBlur.isRecycled()) && (bitmap != bitmapBlur)) {
                bitmapBlur.recycle();
                bitmapBlur = bitmap;
            }
            result = bitmapBlur;
        }
        return result;
    }

    private void init() {
        paintBitmap = new Paint();
        paintBitmap.setAntiAlias(true);
        // DST_ATOP keeps the canvas pixels wherever they are opaque and shows the blurred pixels
        // where the canvas is transparent, only within the blurred bitmap's area.
        paintBitmap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        paintBase = new Paint();
        paintBase.setAntiAlias(true);
        presenter.onInit(getContext());
    }

    public boolean isBlurLoaded() {
        return bitmap != bitmapBlur;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A failure in the base drawing is logged, and the overlay is still drawn.
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Copied so that mapRect and concat below leave the view's own matrix unchanged.
        Matrix imageMatrix = new Matrix(getImageMatrix());
        if ((bitmap != null) && (!bitmap.isRecycled())) {
            // Clips to the on-screen rectangle of the source, so the 2x-scaled blur cannot spill
            // past the displayed image.
            rectClip.set(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
            imageMatrix.mapRect(rectClip);
            canvas.clipRect(rectClip);
            canvas.save();
            canvas.concat(imageMatrix);
            if ((bitmapBlur != null) && (!bitmapBlur.isRecycled()) && (bitmapBlur != bitmap)) {
                canvas.save();
                presenter.onDraw_(canvas);
                canvas.restore();
                // the blurred bitmap is half the size of the source
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(2.0F, 2.0F);
                canvas.drawBitmap(bitmapBlur, scaleMatrix, paintBitmap);
                canvas.restore();
                // During a touch the area outline is drawn at full alpha; it gets imageMatrix
                // because the canvas has been restored to view coordinates.
                if (isTouchNow) {
                    presenter.onDrawArea(canvas, imageMatrix, 255);
                } else {
                    // fade the area outline out after the touch ends
                    long timeDiff = System.currentTimeMillis() - lastTouch;
                    if (timeDiff < 500L) {
                        // Alpha falls linearly with elapsed time: 250 ms after release gives 255 -
                        // 127 = 128. From 500 ms on, no outline is drawn.
                        presenter.onDrawArea(canvas, imageMatrix, 255 - (int) (255L * timeDiff / 500L));
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Gestures are ignored until the blur has loaded.
            if (isBlurLoaded()) {
                rotateController.onTouchEvent(event);
                updateIsTouchNow(event);
                updateLastTouch(event);
                postInvalidate();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture even when
        // it does nothing with it.
        return true;
    }

    /**
     * Recycles the blurred copy. Before the blur loads, bitmapBlur is the source, which the
     * activity still shows, so nothing is recycled then.
     */
    public void recycle() {
        if ((bitmapBlur != null) && (!bitmapBlur.isRecycled()) && (bitmapBlur != bitmap)) {
            bitmapBlur.recycle();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The base view shows the new image at once, while the blur is computed in the background.
        super.setImageBitmap(bm);
        bitmap = bm;
        // Making both references equal marks the blur as not loaded, which blocks touches and type
        // changes.
        bitmapBlur = bitmap;
        presenter.onResetMaskSize(bm);
        // Any earlier task is cancelled before a new one starts for bm.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new BlurTaskImpl();
        loadTask.execute(bm);
    }

    public void setImageBitmapSuper(Bitmap bm) {
        // Bypasses the override, so no blur task starts and the bitmap fields stay as they are.
        super.setImageBitmap(bm);
    }

    public void setTypeLinear() {
        // Ignored until the blur is loaded; the new presenter starts with a fresh init and a mask
        // sized to the source.
        if (isBlurLoaded()) {
            presenter = new GaussianBlurPresenterLine();
            presenter.onInit(getContext());
            presenter.onResetMaskSize(bitmap);
            // Shows the new area's outline and lets it fade.
            updateLastTouchForce();
            invalidate();
        }
    }

    public void setTypeRadial() {
        if (isBlurLoaded()) {
            presenter = new GaussianBlurPresenter();
            presenter.onInit(getContext());
            presenter.onResetMaskSize(bitmap);
            updateLastTouchForce();
            invalidate();
        }
    }

    private void startUpdateAnimation() {
        // Cancels any running refresh animation so the 500 ms restarts from now.
        clearAnimation();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                // Each frame only triggers a redraw, keeping onDraw's outline fade animating for
                // the animation's length.
                ImageViewBlur.this.postInvalidate();
            }
        };
        animation.setDuration(500L);
        startAnimation(animation);
    }

    private void updateIsTouchNow(MotionEvent event) {
        // Codes 0 and 2 are MotionEvent ACTION_DOWN and ACTION_MOVE; 1, 3 and 4 are ACTION_UP,
        // ACTION_CANCEL and ACTION_OUTSIDE.
        if ((event.getAction() == 0) || (event.getAction() == 2)) {
            isTouchNow = true;
        }
        if ((event.getAction() == 1) || (event.getAction() == 3) || (event.getAction() == 4)) {
            isTouchNow = false;
        }
    }

    private void updateLastTouch(MotionEvent event) {
        // The fade timer starts only when a touch ends.
        if ((event.getAction() == 1) || (event.getAction() == 3) || (event.getAction() == 4)) {
            updateLastTouchForce();
        }
    }

    public void updateLastTouchForce() {
        lastTouch = System.currentTimeMillis();
        startUpdateAnimation();
    }

    private class BlurTaskImpl extends Blur.BlurTask {
        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            try {
                // First tries the normal blur of the given bitmap; any Throwable switches to
                // reloading a smaller image.
                return super.doInBackground(params);
            } catch (Throwable oom) {
                oom.printStackTrace();
                if (params[0] != null) {
                    if (!params[0].isRecycled()) {
                        params[0].recycle();
                    }
                }
                WaiterDrawable waiterDrawable = new WaiterDrawable(getResources().getDrawable(R.attr.defaultQueryHint), null);
                final EditActivity activity = (EditActivity) getContext();
                // Loads are cached in memory and on disk, follow the EXIF orientation and scale to
                // exactly the requested size.
                DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(waiterDrawable).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build();
                // retry with a smaller image each time memory runs out
                for (int scaleFactor = 5; scaleFactor <= 30; scaleFactor++) {
                    try {
                        // Cancellation is checked before each attempt.
                        if (isCancelled()) {
                            return null;
                        }
                        // Frees the view's bitmaps and the activity's bitmap before each reload to
                        // leave room for the new one.
                        if ((ImageViewBlur.this.bitmap != null) && (!ImageViewBlur.this.bitmap.isRecycled())) {
                            ImageViewBlur.this.bitmap.recycle();
                        }
                        if (ImageViewBlur.this.bitmapBlur != null) {
                            if ((!ImageViewBlur.this.bitmapBlur.isRecycled())) {
                                ImageViewBlur.this.bitmapBlur.recycle();
                            }
                        }
                        Bitmap activityBitmap = ((EditActivity) getContext()).getBitmap();
                        if (activityBitmap != null) {
                            if (!activityBitmap.isRecycled()) {
                                activityBitmap.recycle();
                            }
                        }
                        System.gc();
                        // With the maximum size M, scaleFactor 5 loads M, 10 loads M/2 and 30
                        // loads M/6.
                        int size = Utils.getImageMaxSize(getContext()) * 5 / scaleFactor;
                        // The image is reloaded from the activity's undo URL.
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(activity.getUndoBitmapUrl(), new ImageSize(size, size), displayImageOptions);
                        ImageViewBlur.this.bitmap = bitmap;
                        ImageViewBlur.this.bitmapBlur = bitmap;
                        // After this line, bitmap holds the reloaded image and bitmapBlur its
                        // blurred copy; a failure here moves on to the next scale factor.
                        ImageViewBlur.this.bitmapBlur = super.doInBackground(new Bitmap[]{ImageViewBlur.this.bitmapBlur});
                        System.gc();
                        return ImageViewBlur.this.bitmapBlur;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                // Returned when every scale factor from 5 to 30 has failed.
                return null;
            }
        }

        public void hideWaiter() {
            if ((getParent() != null) && ((getParent() instanceof ViewGroup))) {
                // The waiter is looked up by id among the parent's views.
                View waiter = ((ViewGroup) getParent()).findViewById(com.app.camlycore.R.id.waiter);
                if (waiter != null) {
                    waiter.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmapBlur) {
            // Clears the reference so cancelLoadTask and setImageBitmap see no running task.
            loadTask = null;
            // A cancelled result is recycled, unless it is the source bitmap itself.
            if (isCancelled() && (bitmapBlur != null) && (!bitmapBlur.isRecycled()) && (bitmapBlur != bitmap)) {
                bitmapBlur.recycle();
            } else {
                // The mask is sized again because the fallback path may have replaced bitmap with
                // a smaller reload.
                presenter.onResetMaskSize(bitmap);
                hideWaiter();
                if ((bitmapBlur != null) && (!bitmapBlur.isRecycled())) {
                    ImageViewBlur.this.bitmapBlur = bitmapBlur;
                    // Shows bitmap again, which the fallback may have replaced; the super path
                    // avoids starting another blur task.
                    setImageBitmapSuper(bitmap);
                }
                ImageViewBlur.this.invalidate();
                // Briefly shows the area outline once the blur appears, then fades it.
                updateLastTouchForce();
                super.onPostExecute(bitmapBlur);
            }
        }
    }
}
