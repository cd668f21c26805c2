/*
 * Part of the replacements of the GPUImage fork's filters that gpuimage-library 1.3.0 lacks: the
 * uniforms that GPUImageClarityFilter, GPUImageHdrFilter and GPUImageHighlightShadowBlurFilter share.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * A two-input filter whose second input (setBitmap) is a small blurred copy of the image, with the
 * uniforms shadows, highlights and lightBarrier (the luminance that parts dark from bright regions).
 * Values set before the program exists are sent once it does.
 */
public abstract class GPUImageBlurredInputFilter extends GPUImageTwoInputFilter {

    /**
     * What each of these filters' fragment shaders begins with: both inputs, the three uniforms and
     * the luminance weights.
     */
    protected static final String DECLARATIONS = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float shadows;\n" +
            "uniform lowp float highlights;\n" +
            "uniform lowp float lightBarrier;\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.3, 0.59, 0.11);\n" +
            "\n";

    private float shadows;
    private int shadowsLocation;
    private float highlights = 1.0f;
    private int highlightsLocation;
    private float lightBarrier = 0.76f;
    private int lightBarrierLocation;

    protected GPUImageBlurredInputFilter(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        shadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
        highlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
        lightBarrierLocation = GLES20.glGetUniformLocation(getProgram(), "lightBarrier");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setShadows(shadows);
        setHighlights(highlights);
        setLightBarier(lightBarrier);
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
        setFloat(shadowsLocation, shadows);
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
        setFloat(highlightsLocation, highlights);
    }

    public void setLightBarier(float lightBarrier) {
        this.lightBarrier = lightBarrier;
        setFloat(lightBarrierLocation, lightBarrier);
    }
}
