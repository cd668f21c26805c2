/*
 * Blends two input textures pixel by pixel, using the second input where both have similar
 * brightness and the first where they differ. Brightness is the plain average of red, green and
 * blue. The shadows value sets both the sensitivity and a floor on the blend weight. The stored
 * shadows, highlights and lightBarrier values are uploaded in onInitialized, after onInit has
 * found their locations.
 */
package com.app.beautycam.utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Mixes the second input into the first where their luminance is close; shadows scales the difference.
 */
public class GPUImageFaceBlurFilter extends GPUImageTwoInputFilter {
    /**
     * luminanceDiff = min(|(l1-l2)*shadows*20| + shadows^4, 1) is the weight of the first input in
     * mix. Example: shadows 0.5 and a luminance gap of 0.05 give 0.5+0.0625=0.5625, so the output
     * is about 56% first input. With shadows 0, as from the default constructor, the weight is 0
     * and the output equals the second input. Alpha is mixed the same way as color.
     */
    public static final String HIGHLIGHT_SHADOW_FRAGMENT_SHADER = " varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            "  \n" +
            " uniform lowp float shadows;\n" +
            " uniform lowp float highlights;\n" +
            " uniform lowp float lightBarrier;\n" +
            " \n" +
            " const mediump vec3 luminanceWeighting = vec3(0.333, 0.333, 0.333);\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            " \thighp float luminance1 = dot(textureColor.rgb, luminanceWeighting);\n" +
            " \thighp float luminance2 = dot(textureColor2.rgb, luminanceWeighting);\n" +
            " \thighp float luminanceDiff = (luminance1-luminance2)*shadows*20.0;\n" +
            "  luminanceDiff=abs(luminanceDiff);\n" +
            "  luminanceDiff+=shadows*shadows*shadows*shadows;\n" +
            "  luminanceDiff=min(luminanceDiff,1.0);\n" +
            " \tgl_FragColor = vec4(luminanceDiff,luminanceDiff,luminanceDiff, 1.0);\n" +
            " \tgl_FragColor = mix(textureColor2,textureColor,luminanceDiff);\n" +
            " }";

    private float mHighlights;
    private int mHighlightsLocation;

    private float mShadows;
    private int mShadowsLocation;
    /**
     * Starts at 0.76 and is uploaded in onInitialized like the constructor values.
     */
    private float lightBarrier = 0.76f;
    private int lightBarrierLocation;

    public GPUImageFaceBlurFilter() {
        this(0.0f, 0.0f);
    }

    public GPUImageFaceBlurFilter(float shadows, float highlights) {
        super(HIGHLIGHT_SHADOW_FRAGMENT_SHADER);
        mHighlights = highlights;
        mShadows = shadows;
    }

    @Override
    public void onInit() {
        super.onInit();
        mHighlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
        mShadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
        lightBarrierLocation = GLES20.glGetUniformLocation(getProgram(), "lightBarrier");

    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setHighlights(mHighlights);
        setShadows(mShadows);
        setLightBarier(lightBarrier);
    }

     /**
      * Stores the value so that a call made before init is still applied in onInitialized, then
      * uploads it.
      */
     public void setLightBarier(final float lightBarrier) {
        this.lightBarrier = lightBarrier;
        setFloat(lightBarrierLocation, lightBarrier);
    }
    public void setHighlights(final float highlights) {
        this.mHighlights = highlights;
        setFloat(mHighlightsLocation, mHighlights);
    }

    public void setShadows(final float shadows) {
        this.mShadows = shadows;
        setFloat(mShadowsLocation, mShadows);
    }
}
