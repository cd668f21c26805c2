/*
 * A square, touch-driven image view whose picture can be moved, scaled and rotated, and which can
 * render what is visible in its square into a new bitmap. Touch events go to a
 * MatrixControllerSingleAction subclass. Each rotate, scale or scroll callback writes the
 * controller's matrix back as the image matrix and redraws. The first layout fits the image with
 * restoreScaleInit, and later size changes rescale that matrix. getCroppedImage picks a source
 * bitmap and hands it to applayBitmapCrop, which maps the view rectangle into bitmap space and
 * paints the background and the image there. When memory runs out, it retries with smaller
 * reloads.
 */
package com.app.beautycam.ui.edit.view.size;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.size.controller.MatrixControllerSingleAction;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

public class ImageViewTouchScaledSquare extends ImageView {

    private final MatrixControllerSingleAction matrixController;
    /**
     * Fill color used by applayBitmapCrop when the background is neither a TextureDrawable nor a
     * SizedBitmapDrawable; set by setBackgroundColor.
     */
    private int color = Color.WHITE;
    /**
     * View bounds from the previous layout; null until the first layout, which triggers the
     * initial fit instead of a rescale.
     */
    private RectF oldRect = null;

    public ImageViewTouchScaledSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // The controller owns the matrix. Each override lets the superclass update it first, then
        // pushes it to the ImageView and invalidates so the gesture shows at once.
        matrixController = new MatrixControllerSingleAction(context) {
            @Override
            public void onRotation(double angle, Point rotationPoint, Point firstRotationPoint) {
                super.onRotation(angle, rotationPoint, firstRotationPoint);
                setImageMatrix(matrixController.matrix);
                invalidate();
            }

            @Override
            public void onScale(float scaleFactor, float scaleFactor2) {
                super.onScale(scaleFactor, scaleFactor2);
                setImageMatrix(matrixController.matrix);
                invalidate();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                boolean res = super.onScroll(e1, e2, distanceX, distanceY);
                setImageMatrix(matrixController.matrix);
                invalidate();
                return res;
            }
        };

    }

    public Bitmap applay() {
        Bitmap res = getCroppedImage();
        return res;
    }

    /**
     * Returns null for a null bitmap. selectedRect gives the bitmap size that the current image
     * matrix was built for. initialScale is the factor from that size to this bitmap's size, so a
     * smaller reload of the same image is framed exactly like the original.
     */
    public Bitmap applayBitmapCrop(Bitmap bitmap, RectF selectedRect) {
        Bitmap res = null;
        if (bitmap == null) {

        } else {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            RectF originalImageRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
            RectF viewSizeRect = new RectF(0, 0, getWidth(), getHeight());
            // With selectedRect equal to the bitmap bounds, as callers pass on the first try, both
            // ratios are 1 and initialScale is 1.
            float initialScale = Math.min(1f * originalImageRect.width() / selectedRect.width(), 1f * originalImageRect.height() / selectedRect.height());
            Matrix scaleToInitialMatrix = new Matrix(getImageMatrix());
            // Pre-scaling by 1/initialScale maps this bitmap's pixels onto the same view positions
            // the original-sized bitmap had. For example, a 1000 px bitmap standing in for a 2000
            // px one is stretched by 2 first.
            scaleToInitialMatrix.preScale(1 / initialScale, 1 / initialScale);
            Matrix invertMatrix = new Matrix();
            scaleToInitialMatrix.invert(invertMatrix);
            // After the inverse mapping, viewSizeRect is the view's area expressed in bitmap
            // pixels, or its bounding box if the image is rotated. Its size becomes the size of
            // the output bitmap.
            invertMatrix.mapRect(viewSizeRect);
            originalImageRect.top -= viewSizeRect.top;
            originalImageRect.bottom -= viewSizeRect.top;
            originalImageRect.left -= viewSizeRect.left;
            originalImageRect.right -= viewSizeRect.left;
            res = Bitmap.createBitmap(Math.round(viewSizeRect.width()), Math.round(viewSizeRect.height()), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            Canvas temp = new Canvas(res);
            // The background is drawn first and stretched over the whole output, so areas the
            // image does not cover show the texture, the sized bitmap or the plain color.
            if (getBackground() instanceof TextureDrawable) {
                TextureDrawable draw = (TextureDrawable) getBackground();
                draw.setBounds(0, 0, (int) Math.ceil(viewSizeRect.width()), (int) Math.ceil(viewSizeRect.height()));
                draw.drawForResult(temp);
            } else if (getBackground() instanceof SizedBitmapDrawable) {
                getBackground().setBounds(0, 0, (int) Math.ceil(viewSizeRect.width()), (int) Math.ceil(viewSizeRect.height()));
                getBackground().draw(temp);
            } else {
                temp.drawColor(color);
            }
            RectF imageSizePortraitRect = new RectF(0, 0, getWidth(), getHeight());
            RectF imageSizeLandscapeRect = new RectF(viewSizeRect);
            // Worked example: a 500x500 view showing a 1000x800 bitmap fit-centred has scale 0.5
            // and a 50 px vertical offset. The view rect maps to (0,-100)-(1000,900), so the
            // output is 1000x1000 and this factor is 2. The final matrix then places bitmap point
            // (x,y) at (x,y+100).
            float scaleFactorLandscape = Math.max(imageSizeLandscapeRect.width() / imageSizePortraitRect.width(), imageSizeLandscapeRect.height() / imageSizePortraitRect.height());
            Matrix matrix = new Matrix(scaleToInitialMatrix);
            matrix.postScale(scaleFactorLandscape, scaleFactorLandscape);
            temp.drawBitmap(bitmap, matrix, paint);
        }
        return res;
    }

    /**
     * Source order: a BitmapDrawable, then a FastBitmapDrawable, whose bitmap replaces the first
     * if both match. Next comes the activity's bitmap if that is not recycled, and last a
     * synchronous reload of the undo URL at the maximum image size. Returns null when no attempt
     * gives a bitmap or an unexpected Throwable is caught.
     */
    public Bitmap getCroppedImage() {
        try {
            Bitmap bitmap = null;
            RectF selectedRect = new RectF();
            // Marks a bitmap this method loaded itself. Only such bitmaps are recycled between
            // retries, so bitmaps owned by the drawable or the activity are left alone.
            boolean loaded = false;
            try {
                if (getDrawable() instanceof BitmapDrawable) {
                    BitmapDrawable drawable = (BitmapDrawable) getDrawable();
                    bitmap = drawable.getBitmap();
                }
                if (getDrawable() instanceof FastBitmapDrawable) {
                    FastBitmapDrawable drawable = (FastBitmapDrawable) getDrawable();
                    bitmap = drawable.getBitmap();
                }
                if (bitmap == null && getContext() instanceof EditActivity) {
                    Bitmap tempBitmap = ((EditActivity) getContext()).getBitmap();
                    if (tempBitmap != null && !tempBitmap.isRecycled())
                        bitmap = tempBitmap;
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    EditActivity editActivity = (EditActivity) getContext();
                    String imageUrl = editActivity.getUndoBitmapUrl();
                    int imageMaxSize = Utils.getImageMaxSize(getContext());
                    DisplayImageOptions options=new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .extraForDownloader("initialLoad")
                            .considerExifParams(true)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .build();
                    bitmap = ImageLoader.getInstance().loadImageSync(imageUrl, new ImageSize(imageMaxSize, imageMaxSize),options);
                    loaded = true;
                }

                if (bitmap != null && !bitmap.isRecycled()) {
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    selectedRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
                    return applayBitmapCrop(bitmap, selectedRect);
                }
            } catch (OutOfMemoryError e) {
                // Out-of-memory path: frees the image loader's memory cache and the SVG map, then
                // retries with ever smaller target sizes.
                try {
                    ImageLoader.getInstance().clearMemoryCache();
                    SvgHash.getInstance().getMap().clear();
                    System.gc();
                    DisplayImageOptions options=new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .extraForDownloader("initialLoadCollage")
                            .considerExifParams(true)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .build();
                    // The target side is 5 * max / i. i = 6 gives 5/6 of the maximum, i = 10 gives
                    // half, and i = 99 about a twentieth. The first attempt that completes
                    // returns.
                    for (int i = 6; i < 100; i++) {
                        if (loaded && bitmap != null && !bitmap.isRecycled())
                            bitmap.recycle();
                        try {
                            EditActivity editActivity = (EditActivity) getContext();
                            String imageUrl = editActivity.getUndoBitmapUrl();
                            int imageMaxSize = 5 * Utils.getImageMaxSize(getContext()) / i;
                            bitmap = ImageLoader.getInstance().loadImageSync(imageUrl, new ImageSize(imageMaxSize, imageMaxSize),options);
                            loaded = true;
                            // selectedRect is set only when still empty. If the failure happened
                            // after a full-size bitmap was measured, the smaller reload keeps that
                            // rect, and applayBitmapCrop scales it up to the same framing.
                            if (selectedRect.isEmpty() && bitmap != null)
                                selectedRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            return applayBitmapCrop(bitmap, selectedRect);
                        } catch (OutOfMemoryError error1) {
                            error1.printStackTrace();
                            ImageLoader.getInstance().clearMemoryCache();
                            SvgHash.getInstance().getMap().clear();
                            System.gc();
                        } catch (IllegalArgumentException error1) {
                            error1.printStackTrace();
                            ImageLoader.getInstance().clearMemoryCache();
                            SvgHash.getInstance().getMap().clear();
                            System.gc();
                        }
                    }
                } catch (Throwable error1) {
                    error1.printStackTrace();
                }
            } catch (IllegalArgumentException t) {
                try {
                    ImageLoader.getInstance().clearMemoryCache();
                    SvgHash.getInstance().getMap().clear();
                    System.gc();
                    DisplayImageOptions options=new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .extraForDownloader("initialLoadCollage")
                            .considerExifParams(true)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .build();
                    for (int i = 6; i < 100; i++) {
                        if (loaded && bitmap != null && !bitmap.isRecycled())
                            bitmap.recycle();
                        try {
                            EditActivity editActivity = (EditActivity) getContext();
                            String imageUrl = editActivity.getUndoBitmapUrl();
                            int imageMaxSize = 5 * Utils.getImageMaxSize(getContext()) / i;
                            bitmap = ImageLoader.getInstance().loadImageSync(imageUrl, new ImageSize(imageMaxSize, imageMaxSize),options);
                            loaded = true;
                            if (selectedRect.isEmpty() && bitmap != null)
                                selectedRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            return applayBitmapCrop(bitmap, selectedRect);
                        } catch (OutOfMemoryError error1) {
                            error1.printStackTrace();
                            ImageLoader.getInstance().clearMemoryCache();
                            SvgHash.getInstance().getMap().clear();
                            System.gc();
                        } catch (IllegalArgumentException error1) {
                            error1.printStackTrace();
                            ImageLoader.getInstance().clearMemoryCache();
                            SvgHash.getInstance().getMap().clear();
                            System.gc();
                        }
                    }
                } catch (Throwable error1) {
                    error1.printStackTrace();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        } catch (Throwable error1) {
            error1.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.matrixController != null) {
            this.matrixController.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Resets the matrix so a BitmapDrawable's bitmap fits the view centred, with aspect kept, and
     * gives the controller the same matrix and the bitmap bounds as its initial rect. Returns
     * false without changes for other drawables or for a zero-sized bitmap or view, as before
     * layout.
     */
    public boolean restoreScale() {
        boolean res = false;
        if (getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                if (bitmapWidth == 0 || bitmapHeight == 0)
                    return res;

                int imageViewHeight = getHeight();
                int imageViewWidth = getWidth();
                if (imageViewWidth == 0 || imageViewHeight == 0)
                    return res;
                RectF imageSizePortraitRect = new RectF(0, 0, imageViewWidth, imageViewHeight);
                RectF originalImageRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
                Matrix matrixCommon = new Matrix();
                matrixCommon.setRectToRect(originalImageRect, imageSizePortraitRect, Matrix.ScaleToFit.CENTER);
                matrixController.setMatrix(matrixCommon);
                matrixController.setInitialRect(originalImageRect);
                setImageMatrix(matrixCommon);
                invalidate();
                res = true;
            }
        }
        return res;
    }

    /**
     * After the centred fit, a near-square bitmap gets a further shrink around the view centre.
     * Its width/height ratio must fall between 0.85 and 1.15; a 1000x900 bitmap (1.11) qualifies,
     * a 1600x900 one (1.78) does not.
     */
    public boolean restoreScaleInit() {
        boolean res = false;
        if (restoreScale()) {
            res = true;
            // The cast holds because restoreScale returned true only for a BitmapDrawable with a
            // non-null bitmap.
            BitmapDrawable drawable = (BitmapDrawable) getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            double scale_2_3 = 0.8f;
            double scaleMin = 0.85;
            double scaleMax = 1.15;
            double s = 1.0*bitmapWidth/bitmapHeight;
            if (s<scaleMin || s>scaleMax)
                return res;
            float pX = getWidth() * 1f / 2;
            float pY = getHeight() * 1f / 2;
            // Scales to 0.8 around the view centre, so the square image sits inside the square
            // view with a margin on each side.
            matrixController.matrix.postScale((float)scale_2_3, (float)scale_2_3, pX, pY);
            setImageMatrix(matrixController.matrix);
            invalidate();
        }
        return res;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Stored so applayBitmapCrop can fill the output with this color; the view also shows it
        // as a ColorDrawable.
        this.color = color;
        super.setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any Throwable from drawing the image is printed and that frame is skipped instead of
        // reaching the caller.
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size-only rect at the origin, so moving the view without resizing it maps to an identity
        // rescale below.
        RectF newRect = new RectF(0, 0, right - left, bottom - top);
        if (oldRect == null) {
            restoreScaleInit();
            oldRect = newRect;
        } else {
            Matrix matrix = new Matrix();
            // A fit-centre mapping from the old size to the new one is applied after the user's
            // transform, so the framing survives a resize. For example, going from 500 to 600
            // square scales everything by 1.2.
            matrix.setRectToRect(oldRect, newRect, Matrix.ScaleToFit.CENTER);
            if (matrixController != null) {
                matrixController.matrix.postConcat(matrix);
                setImageMatrix(matrixController.matrix);
                invalidate();
            }
            oldRect = newRect;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        float mScale = 1;
        // With mScale 1 both sides become the smaller spec size. A 720 width with 1000 height
        // gives 720x720, and 1080 with 800 gives 800x800; both are then forced as EXACTLY.
        if (widthSpecSize > (int) (heightSpecSize * mScale + 0.5)) {
            widthSpecSize = (int) (heightSpecSize * mScale + 0.5);
        } else {
            heightSpecSize = (int) ((float) widthSpecSize / mScale + 0.5);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY), MeasureSpec
                .makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));
    }
}
