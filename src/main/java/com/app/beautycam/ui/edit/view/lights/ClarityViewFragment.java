/*
 * Clarity tool. On the first update it builds a 100×100 blurred copy of the source bitmap and
 * gives it to a GPUImageClarityFilter. It sets the filter's light barrier from that copy's mean
 * brightness. The scroller maps to shadows from -1 to 1, and highlights stay fixed at 1.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.app.beautycam.ui.edit.EditActivity;

import huhu.cat.meo.R;

import jp.co.cyberagent.android.gpuimage.GPUImageClarityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class ClarityViewFragment extends BasePercentViewFragment {

    private GPUImageClarityFilter filter;
    private GPUImageFilterGroup mixFilter;
    private Bitmap bitmapBlur;

    public ClarityViewFragment(Context context) {
        super(context);
    }

    public ClarityViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ClarityViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.id.parent);
        // 0.5 maps to shadows 0 through percent·2 − 1.
        getSeekBar().setPercent(0.5);
    }

    @Override
    protected void onCancel() {
        // Frees the blurred copy after the base class detaches the view.
        super.onCancel();

        if(bitmapBlur != null) {
            bitmapBlur.recycle();
        }
    }

    @Override
    protected void onImageSetted() {
    }

    @Override
    protected void updatePercentage(float percent) {

        // Built lazily and only once, because the guard requires both filter and bitmapBlur to be
        // null. It also needs a source bitmap that has not been recycled.
        if(filter == null && bitmapBlur == null && gpuImage != null && gpuImage.getBitmapSrc() != null
                && !gpuImage.getBitmapSrc().isRecycled()) {
            filter = new GPUImageClarityFilter();

            bitmapBlur = Bitmap.createScaledBitmap(gpuImage.getBitmapSrc(), 100, 100, true);
            Bitmap bitmapTemp = Blur.blur(bitmapBlur, 3);

            // The scaled input is recycled only when blur returned a different bitmap.
            if(bitmapTemp != null && bitmapTemp != bitmapBlur) {

                bitmapBlur.recycle();
            }
            bitmapBlur = bitmapTemp;
            filter.setBitmap(bitmapTemp);
            Log.e("TAG_", "bitmap created " + bitmapBlur);

            // average brightness of the blurred image decides the light barrier
            double light = 0;
            for(int i = 0; i < bitmapBlur.getWidth(); i++) {
                for(int j = 0; j < bitmapBlur.getHeight(); j++) {
                    int pixel = bitmapBlur.getPixel(i, j);
                    light += 1.0 * (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3.0 / 255.0;
                }
            }
            light /= 1.0 * bitmapBlur.getWidth() * bitmapBlur.getHeight();
            light = 1.0 - light + 0.14;
            light = Math.min(Math.max(0., light), 1.0);
            filter.setLightBarier((float) light);
            Log.e("TAG_", "bitmap created " + bitmapBlur);
            Log.e("TAG_", "light =  " + light);
        }

        // With no source and no blurred copy, the activity is asked to restore from its undo
        // bitmap.
        if((gpuImage == null || gpuImage.getBitmapSrc() == null || gpuImage.getBitmapSrc().isRecycled())
                && bitmapBlur == null) {
            if(getContext() != null) {
                ((EditActivity) getContext()).restoreFromUndoBitmap();
            }
        }

        if(filter != null) {
            // Set on every update because pressing the surface swaps in a plain filter.
            gpuImage.setFilter(filter);

            filter.setBitmap(bitmapBlur);
            filter.setHighlights(1.0f);
            filter.setShadows(percent * 2.0f - 1.0f);
        }
    }

}
