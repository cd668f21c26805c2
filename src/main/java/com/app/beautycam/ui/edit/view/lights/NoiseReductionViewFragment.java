/*
 * Noise reduction through a 3x3 convolution. The slider, starting at zero in 10 steps, blends each
 * kernel entry linearly from the identity kernel in matrixInit towards the smoothing kernel in
 * matrix. The texel size is set to one source pixel, so the kernel samples direct neighbours.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.util.AttributeSet;

import com.app.beautycam.utils.gpufilters.GPUImage3x3TextureScaleFilter;

import huhu.cat.meo.R;

public class NoiseReductionViewFragment extends BasePercentViewFragment {
    private GPUImage3x3TextureScaleFilter filter;
    /**
     * Weights are 1/16 at the corners, 1/8 at the edges and 1/4 at the centre, summing to 1, so
     * overall brightness is kept.
     */
    private float[] matrix = {0.0625F, 0.125F, 0.0625F, 0.125F, 0.25F, 0.125F, 0.0625F, 0.125F, 0.0625F};
    private float[] matrixInit = {0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F};

    public NoiseReductionViewFragment(Context context) {
        super(context);
    }

    public NoiseReductionViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoiseReductionViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private double average(double start, double end, double percentage) {
        // Linear interpolation: start 0, end 0.25 and percentage 0.4 give 0.1.
        return (end - start) * percentage + start;
    }

    @Override
    protected void init() {
        super.init();
        getSeekBar().setCountItems(10);
        getSeekBar().setPercent(0.0D);
        getSeekBar().setFromZero(true);
        setTitle(R.id.progress_bar);
    }

    @Override
    protected void updatePercentage(float percentage) {
        if (this.filter == null) {
            this.filter = new GPUImage3x3TextureScaleFilter();
        }
        this.gpuImage.setFilter(this.filter);
        // blend from the identity kernel towards the smoothing kernel
        float[] matrixChange = new float[this.matrix.length];
        int i = 0;
        while (i < matrixChange.length) {
            // For example, the centre entry at 0.5 is 1 + (0.25 - 1) * 0.5 = 0.625.
            matrixChange[i] = ((float) average(this.matrixInit[i], this.matrix[i], percentage));
            i += 1;
        }
        this.filter.setConvolutionKernel(matrixChange);
        if ((this.gpuImage.getBitmapSrc() != null) && (!this.gpuImage.getBitmapSrc().isRecycled())) {
            // One texel is one source pixel: a 2000-pixel-wide source gives a width of 0.0005.
            this.filter.setTexelWidth(1.0F / this.gpuImage.getBitmapSrc().getWidth());
            this.filter.setTexelHeight(1.0F / this.gpuImage.getBitmapSrc().getHeight());
        }
    }
}
