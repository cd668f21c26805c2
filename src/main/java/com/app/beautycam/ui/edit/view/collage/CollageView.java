/*
 * A square FrameLayout that keeps a background colour, a border proportion and a corner
 * proportion, and can draw itself into an off-screen bitmap. Each setter stores its value, calls
 * the updateBorder hook so a subclass can restyle its children, then requests layout and a redraw.
 * onMeasure forces a square, and measureChildWithMargins passes the parent's pixel size on to the
 * measureChilds hook. applay measures, lays out and draws the view at a large square size,
 * retrying at smaller sizes when memory runs out.
 */
package com.app.beautycam.ui.edit.view.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CollageView extends FrameLayout {

    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
    /**
     * Current background colour, readable through getColor; init sets it to white.
     */
    private int color;
    private double cornersPercent;
    /**
     * Border size as a fraction, 0 to 1 when it comes from a seek bar; the default works out to
     * 0.5.
     */
    private double borderPercent = 1.5 / 3;
    private boolean isDirty = false;

    public CollageView(Context context) {
        super(context);
        init();
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CollageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public Bitmap applay() {
        Bitmap resultImage = getResultImage();
        return resultImage;
    }

    public void clearImages() {

    }

    /**
     * Scales the width by the proportion and by 30/450, so a width of 900 at 0.5 gives 900 × 0.5 ×
     * 30 / 450 = 30 pixels, and a zero width before layout gives 0.
     */
    public int getBorderWidth() {
        return (int) ((getWidth() * borderPercent) * 30 / 450);
    }

    public int getColor() {
        return color;
    }

    public double getCornersPercent() {
        return cornersPercent;
    }

    /**
     * Starts from Utils.getImageMaxSize and makes up to eight attempts, at initSize, then
     * initSize/2, initSize/3 and so on down to initSize/8; a start of 2048 tries 2048, 1024, 682,
     * 512 and onwards.
     */
    private Bitmap getResultImage() {
        int size = Utils.getImageMaxSize(getContext());
        int initSize = size;

        Bitmap image = null;
        // On out-of-memory, free caches and retry with a progressively smaller size
        for (int i = 2; i < 10; i++) {
            float sizeFloat = size;
            try {
                // Measuring and laying out at the bitmap size places the children for that size
                // rather than the on-screen one, and the view keeps this layout until its next
                // layout pass.
                measure(measureExact(sizeFloat), measureExact(sizeFloat));
                layout(0, 0, size, size);
                image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(image);
                draw(canvas);
                return image;
            } catch (OutOfMemoryError e) {
                ImageLoader.getInstance().clearMemoryCache();
                SvgHash.getInstance().getMap().clear();
                System.gc();
                // A bitmap created before the error struck during drawing is released so its
                // memory is free for the next, smaller attempt.
                if (image != null && !image.isRecycled())
                    image.recycle();
                e.printStackTrace();
                size = initSize / i;
            }
        }

        // Each failed attempt leaves image null or recycled, so this path ends in the throw, which
        // reports the last computed size, initSize / 9.
        if (image != null && !image.isRecycled()) {
            return image;
        }
        throw new OutOfMemoryError("no mem for bitmap size " + size + "x" + size);
    }

    private Bitmap getResultImage(final int size) {
        final Object synch = new Object();
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        synchronized (synch) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    synchronized (synch) {
                        CollageView.this.measure(
                                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
                        CollageView.this.layout(0, 0, size, size);
                        Canvas canvas = new Canvas(bitmap);
                        CollageView.this.draw(canvas);
                        synch.notifyAll();
                    }
                }
            });
            try {
                synch.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    /**
     * Runs from every constructor, so setBackgroundColor and any overridden updateBorder and
     * invalidate run before a subclass's fields are initialised.
     */
    protected void init() {
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Always false here, so the fragment refuses to apply unless a subclass overrides this.
     */
    public boolean isAllViewsLoaded() {
        return false;
    }

    @Override
    public boolean isDirty() {
        return isDirty;
    }

    /**
     * Hook for subclasses to size their children from the parent's pixel size; it is empty here.
     */
    protected void measureChilds(int parentWidth, int parentHeight) {
    }

    @Override
    protected void measureChildWithMargins(View child,
                                           int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec,
                                           int heightUsed) {
        // FrameLayout calls this once per child, so measureChilds runs after each child's standard
        // measure.
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);

        int parentWidth = MeasureSpec.getSize(parentWidthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(parentHeightMeasureSpec);
        measureChilds(parentWidth, parentHeight);
    }

    protected int measureExact(float size) {
        return MeasureSpec.makeMeasureSpec((int) size, MeasureSpec.EXACTLY);
    }

    /**
     * Shrinks the larger side to the smaller one because mScale is 1: 1080 wide by 1500 tall
     * becomes 1080 by 1080, and 1200 by 800 becomes 800 by 800.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float mScale = 1;
        if (widthSize > (int) (heightSize * mScale + 0.5)) {
            widthSize = (int) (heightSize * mScale + 0.5);
        } else {
            heightSize = (int) (widthSize / mScale + 0.5);
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }

    /**
     * Besides painting the background, keeps the colour so updateBorder can pass it to children.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        super.setBackgroundColor(color);
        updateBorder();
        requestLayout();
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
    }

    public void setBorderProportion(double borderProportion) {
        this.borderPercent = borderProportion;
        updateBorder();
        requestLayout();
        invalidate();
    }

    public void setCorners(double cornersPercent) {
        this.cornersPercent = cornersPercent;
        updateBorder();
        requestLayout();
        invalidate();
    }

    /**
     * Only this setter changes the flag; the fragment reads it to decide whether closing needs
     * confirmation.
     */
    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    protected void updateBorder() {

    }

}
