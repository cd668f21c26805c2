/*
 * A panel for straightening the photo being edited. It holds an ImageViewRotate, a seek bar and a
 * PercentScroller, which all express the angle as a 0..1 position across -MAX_ANGLE..MAX_ANGLE
 * degrees. show attaches it to the activity's center view; when no bitmap is ready yet,
 * onBitmapLoadedComplete supplies it later. Apply draws the bitmap through the view's rotate
 * matrix into a bitmap of the same size for the activity. A successful apply, cancel or the back
 * key removes the panel and restores the activity's back and share controls, so show or
 * setActivity must come first.
 */
package com.app.beautycam.ui.edit.view.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.filter.applay.IBitmapLoadListener;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.utils.view.PercentScroller;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RotateViewFragment extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PercentScroller.Listener, IBitmapLoadListener {

    private ImageViewRotate imageView;
    private View toolbarView;
    private EditActivity activity;

    private View cancelView;
    private View applayView;
    private PercentScroller percentScroller;
    private SeekBar seekBar;

    /**
     * Set to false while applying. The error path and the no-bitmap path set it back to true.
     */
    private boolean isClickable = true;
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).build();

    public RotateViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RotateViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateViewFragment(Context context) {
        super(context);
        init();
    }

    private void close() {
        onCancel();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        boolean b = false;
        // Back closes the panel on key down. Other keys go to the superclass dispatch.
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    close();
                    b = true;
                }
            }
        }
        // When back was handled, the || skips the superclass dispatch.
        return b || super.dispatchKeyEvent(event);
    }

    public PercentScroller getPercentScroller() {
        return percentScroller;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    private float getValue(Matrix matrix, int whichValue) {
        float[] mMatrixValues = new float[9];
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_rotate, this);
        imageView = (ImageViewRotate) findViewById(R.id.cropView);
        toolbarView = findViewById(R.id.toolbar);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        percentScroller = (PercentScroller) findViewById(R.id.percentScroller);
        percentScroller.setCountItems(10);
        percentScroller.setMultiplyIndex(5);

        // The middle of the seek bar, like percent 0.5 below, means zero degrees.
        seekBar.setProgress(seekBar.getMax() / 2);

        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);


        toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), huhu.cat.meo.R.color.abc_search_url_text_selected));

        seekBar.setOnSeekBarChangeListener(this);
        percentScroller.setPercent(0.5d);
        percentScroller.setListener(this);

        // Lets gestures on the image move both controls.
        imageView.setRotationChangeListener(this);
    }

    private void onApplay() {
        isClickable = false;

        try {

            Bitmap bitmapOld = imageView.getBitmap();

            if (bitmapOld != null) {
                // The matrix already holds the cover scale, so the rotated image is drawn enlarged
                // into the same-size output; bitmap filtering smooths the resampled pixels.
                Matrix matrix = imageView.getRotateMatrix(bitmapOld.getWidth(), bitmapOld.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(bitmapOld.getWidth(), bitmapOld.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setFilterBitmap(true);

                canvas.drawBitmap(bitmapOld, matrix, paint);

                activity.setBitmap(bitmap);

                onCancel();
            } else {
                isClickable = true;
            }
        } catch (Throwable o) {
            isClickable = true;
            ImageLoader.getInstance().clearMemoryCache();
            SvgHash.getInstance().getMap().clear();
            System.gc();//Force garbage collection
        }
    }

    @Override
    public void onBitmapLoadedComplete() {
        // The new bitmap takes the angle the scroller currently shows.
        setBitmap(activity.getBitmap());
        onPercentChanged(percentScroller.getPercent());
        activity.hideWater();
    }

    private void onCancel() {
        if (getParent() instanceof ViewGroup) {
            // The image is cleared before removal; with no parent nothing is removed, but the
            // activity controls are still restored.
            imageView.setImageDrawable(null);
            ((ViewGroup) getParent()).removeView(RotateViewFragment.this);
        }

        activity.setBackAndShareVisibility(View.VISIBLE);
        activity.hideWater();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while isClickable is false.
        if (isClickable) {
            if (applayView == v) {
                onApplay();
            }

            if (cancelView == v) {
                close();
            }
        }
    }

    /**
     * Largest angle in degrees either way; ImageViewRotate clamps gestures to it.
     */
    public static final int MAX_ANGLE = 25;

    @Override
    public void onPercentChanged(double percent) {
        // Percent 0 gives -25 degrees, 0.5 gives 0 and 0.7 gives 10.
        float degres = (float) ((2d * percent) - 1d) * MAX_ANGLE;
        imageView.setRotationCustom(degres);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also runs when ImageViewRotate calls setProgress for a gesture, which is how gesture
        // angles get applied; progress 30 of 100 gives 0.3 and -10 degrees.
        float percent = progress / (float) seekBar.getMax();
        float degres = MAX_ANGLE * ((2f * percent) - 1f);

        imageView.setRotationCustom(degres);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes touches that reach the panel so views beneath it get none.
        return true;
    }

    public void setActivity(EditActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap) {
        // A null bitmap leaves the current image in place.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void setValue(Matrix matrix, int whichValue, float newValue) {
        float[] mMatrixValues = new float[10];
        matrix.getValues(mMatrixValues);
        mMatrixValues[whichValue] = newValue;
        matrix.setValues(mMatrixValues);
    }

    public void show(EditActivity activity) {
        setActivity(activity);
        setBitmap(activity.getBitmap());
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(View.GONE);

        // Focus is requested after attaching so dispatchKeyEvent receives the back key.
        setFocusableInTouchMode(true);
        setFocusable(true);
        requestFocus();

        // With no bitmap yet, showWater runs, and onBitmapLoadedComplete later sets the image and
        // calls hideWater.
        if (activity.getBitmap() == null){
            activity.showWater();
        }
    }
}
