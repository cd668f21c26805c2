/*
 * Shadow panel. On the first usable update it builds a 100x100 blurred copy of the source image
 * and measures that copy's mean brightness to set the filter's light barrier. Later updates reuse
 * the blur and the filter and only change the shadows amount. onCancel recycles the blurred
 * bitmap. If there is no usable source bitmap and no blur, the hosting activity is asked to
 * restore from its undo bitmap.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.app.beautycam.ui.edit.EditActivity;

import huhu.cat.meo.R;

import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowBlurFilter;

public class ShadowViewFragment extends BasePercentViewFragment {
    /**
     * Blurred thumbnail handed to the filter on every update; recycled in onCancel.
     */
    private Bitmap bitmapBlur;
    private GPUImageHighlightShadowBlurFilter filter;

    public ShadowViewFragment(Context context) {
        super(context);
    }

    public ShadowViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.id.right_icon);
        // Starts at the midpoint, which updatePercentage maps to a shadows value of 0.
        getSeekBar().setPercent(0.5f);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        if (bitmapBlur != null) {
            bitmapBlur.recycle();
        }
    }

    @Override
    protected void onImageSetted() {
    }

    @Override
    protected void updatePercentage(float percentage) {
        // Runs once: only while neither the filter nor the blur exists and the source bitmap is
        // present and not recycled.
        if (this.filter == null && bitmapBlur == null && gpuImage.getBitmapSrc() != null && !gpuImage.getBitmapSrc().isRecycled()) {
            filter = new GPUImageHighlightShadowBlurFilter();
            bitmapBlur = Bitmap.createScaledBitmap(gpuImage.getBitmapSrc(), 100, 100,true);
            Bitmap bitmapTemp=Blur.blur(bitmapBlur, 10);
            // Blur may return its input or a new bitmap; the scaled input is recycled only when a
            // different, non-null bitmap came back.
            if(bitmapTemp!=null&&bitmapTemp!=bitmapBlur){
                bitmapBlur.recycle();
            }
            bitmapBlur=bitmapTemp;
            filter.setBitmap(bitmapTemp);
            Log.e("TAG_", "bitmap created " + bitmapBlur);
            // Average brightness of the blurred preview decides the shadow threshold
            double light = 0;
            for (int i = 0; i < bitmapBlur.getWidth(); i++) {
                for (int j = 0; j < bitmapBlur.getHeight(); j++) {
                    int color = bitmapBlur.getPixel(i, j);
                    light += 1.0 * (Color.red(color) + Color.green(color) + Color.blue(color)) / 3 / 255;
                }
            }
            light /= bitmapBlur.getWidth() * bitmapBlur.getHeight();
            // Inverts the mean brightness, adds 0.14 and clamps to 0..1. A mean of 0.6 gives 0.54;
            // a mean of 0.1 gives 1.04, which is clamped to 1.
            light = 1 - light + 0.14;
            light = Math.min(Math.max(0, light), 1);
            filter.setLightBarier((float) light);
            Log.e("TAG_", "bitmap created " + bitmapBlur);
            Log.e("TAG_", "light =  " + light);
        }
        // Only reached when there is no usable source and no blurred bitmap; the context is cast
        // to EditActivity.
        if ((gpuImage == null || gpuImage.getBitmapSrc() == null || gpuImage.getBitmapSrc().isRecycled()) && bitmapBlur == null) {
            if(getContext()!=null){
                ((EditActivity)getContext()).restoreFromUndoBitmap();
            }
        }
        if (this.filter != null) {
            gpuImage.setFilter(filter);
            filter.setBitmap(bitmapBlur);
            filter.setHighlights(1f);
            // Maps slider 0..1 to shadows -1..1, so 0.75 gives 0.5; highlights stay fixed at 1.
            filter.setShadows(2 * percentage - 1f);
        }
    }
}
