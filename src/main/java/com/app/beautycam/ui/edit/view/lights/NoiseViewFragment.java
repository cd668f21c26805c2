/*
 * Grain effect that blends a noise texture from resources over the image. The mix is 0.41 times
 * the slider value, the texture repeats once per 100 source pixels, and every update picks a new
 * random seed.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import huhu.cat.meo.R;

import jp.co.cyberagent.android.gpuimage.GPUImageNoiseBlendFilter;

public class NoiseViewFragment extends BasePercentViewFragment {
    private GPUImageNoiseBlendFilter filter;

    public NoiseViewFragment(Context context) {
        super(context);
    }

    public NoiseViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoiseViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.id.radio);
        getSeekBar().setCountItems(10);
        getSeekBar().setPercent(0.5D);
        getSeekBar().setFromZero(true);
    }

    @Override
    protected void onImageSetted() {
        // Applies the current slider value as soon as an image is set.
        updatePercentage((float) getSeekBar().getPercent());
    }

    @Override
    protected void updatePercentage(float percentage) {
        if (this.filter == null) {
            this.filter = new GPUImageNoiseBlendFilter();
            this.filter.setBitmap(BitmapFactory.decodeResource(getResources(), com.app.camlycore.R.drawable.noise));
        }
        this.gpuImage.setFilter(this.filter);
        // Mix is capped at 0.41 at full slider; the default 0.5 gives 0.205.
        this.filter.setMix(percentage * 0.41F);
        if ((this.gpuImage != null) && (this.gpuImage.getBitmapSrc() != null)) {
            // A 1200x800 source gives a scale of 12 by 8.
            float scaleX = this.gpuImage.getBitmapSrc().getWidth() * 1.0F / 100.0F;
            float scaleY = this.gpuImage.getBitmapSrc().getHeight() * 1.0F / 100.0F;
            this.filter.setScale(scaleX, scaleY);
            // A fresh seed on every call makes the grain pattern change with each slider move.
            this.filter.setRandomSeed((float) Math.random(), (float) Math.random());
        }
    }
}
