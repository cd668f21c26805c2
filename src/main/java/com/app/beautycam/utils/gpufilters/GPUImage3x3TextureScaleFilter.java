package com.app.beautycam.utils.gpufilters;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3ConvolutionFilter;

/**
 * 3x3 convolution whose sample step is given in texels of the source texture (setTexelWidth and
 * setTexelHeight, e.g. 1/bitmap width) instead of output pixels. The served
 * GPUImage3x3ConvolutionFilter already does exactly this once the texel size is set, so this is that
 * filter under the name the light tools use; it starts with the identity kernel.
 */
public class GPUImage3x3TextureScaleFilter extends GPUImage3x3ConvolutionFilter {

    public GPUImage3x3TextureScaleFilter() {
        super(new float[]{0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f});
    }
}
