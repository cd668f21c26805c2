/*
 * Highlight adjustment driven by a blurred preview. On the first update with a usable source, it
 * builds a blurred 100x100 copy, hands it to the filter, and sets the filter's light barrier from
 * the copy's average brightness. A slider centred at 0.5 is mapped to a signed highlight amount,
 * and onCancel recycles the preview.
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

public class LightViewFragment extends BasePercentViewFragment {
    private Bitmap bitmapBlur;
    private GPUImageHighlightShadowBlurFilter filter;

    public LightViewFragment(Context context) {
        super(context);
    }

    public LightViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.id.progress_horizontal);
        getSeekBar().setPercent(0.5D);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        if (this.bitmapBlur != null) {
            this.bitmapBlur.recycle();
        }
    }

    @Override
    protected void updatePercentage(float percentage) {
        if ((this.filter == null) && (this.bitmapBlur == null) && (this.gpuImage.getBitmapSrc() != null) && (!this.gpuImage.getBitmapSrc().isRecycled())) {
            this.filter = new GPUImageHighlightShadowBlurFilter();
            // Aspect ratio is not kept; the fixed 100x100 size bounds the brightness loop below to
            // 10000 pixels.
            this.bitmapBlur = Bitmap.createScaledBitmap(this.gpuImage.getBitmapSrc(), 100, 100, true);
            Bitmap bitmapTemp = Blur.blur(this.bitmapBlur, 10);
            // Blur.blur may return the same bitmap; the scaled copy is recycled only when a
            // different, non-null result came back.
            if ((bitmapTemp != null) && (bitmapTemp != this.bitmapBlur)) {
                this.bitmapBlur.recycle();
            }
            this.bitmapBlur = bitmapTemp;
            this.filter.setBitmap(this.bitmapBlur);
            // average brightness of the blurred preview decides the light barrier
            double light = 0.0D;
            for (int i = 0; i < this.bitmapBlur.getWidth(); i++) {
                for (int j = 0; j < this.bitmapBlur.getHeight(); j++) {
                    int color = this.bitmapBlur.getPixel(i, j);
                    light += 1.0D * (Color.red(color) + Color.green(color) + Color.blue(color)) / 3.0D / 255.0D;
                }
            }
            light /= (double) (this.bitmapBlur.getWidth() * this.bitmapBlur.getHeight());
            // Darker images get a higher barrier: a mean of 0.6 gives 1 - 0.6 + 0.14 = 0.54, while
            // a mean of 0.1 gives 1.04, clamped to 1.0.
            light = 1.0D - light + 0.14D;
            light = Math.min(Math.max(0.0D, light), 1.0D);
            this.filter.setLightBarier((float) light);
            Log.e("TAG_", "bitmap created " + this.bitmapBlur);
            Log.e("TAG_", "light =  " + light);
        }
        // With no source bitmap and no preview, the activity is asked to restore from its undo
        // bitmap.
        if (((this.gpuImage == null) || (this.gpuImage.getBitmapSrc() == null) || (this.gpuImage.getBitmapSrc().isRecycled())) && (this.bitmapBlur == null) && (getContext() != null)) {
            ((EditActivity) getContext()).restoreFromUndoBitmap();
        }
        if (this.filter != null) {
            this.gpuImage.setFilter(this.filter);
            // Mapping: 0.25 gives 0.5, 0.5 gives 1.0, 0.75 gives (0.25 * 2 = 0.5, then (1 - 0.5) *
            // -1 =) -0.5, and 1.0 gives 0.
            if (percentage > 0.5) {
                percentage = (percentage - 0.5F) * 2.0F;
                percentage = (1.0F - percentage) * -1.0F;
            } else if (percentage <= 0.5) {
                percentage *= 2.0F;
            }
            // At both slider ends the value is 0, and the filter keeps its previous highlight
            // setting.
            if (percentage != 0.0F) {
                this.filter.setHighlights(percentage);
                this.filter.setShadows(0.0F);
            }
        }
    }
}
