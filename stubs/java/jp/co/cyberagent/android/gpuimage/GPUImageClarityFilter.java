/*
 * Replacement for a filter of the GPUImage fork that gpuimage-library 1.3.0 lacks (small working
 * replacement: own shader, written from its callers).
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Clarity: raises or lowers local contrast. The second input (setBitmap) is a small blurred copy
 * of the image; the difference to it is the local detail. shadows: -1..1, 0 leaves the image,
 * above 0 adds detail, below 0 softens towards the blurred copy. The midtones around lightBarrier
 * get the most. highlights is how much of the result is used (1 all of it).
 */
public class GPUImageClarityFilter extends GPUImageTwoInputFilter {
    public static final String CLARITY_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float shadows;\n" +
            "uniform lowp float highlights;\n" +
            "uniform lowp float lightBarrier;\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.3, 0.59, 0.11);\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 blurred = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n" +
            "    mediump float weight = 1.0 - abs(dot(blurred, luminanceWeighting) - lightBarrier);\n" +
            "    mediump vec3 result = color.rgb + (color.rgb - blurred) * shadows * 2.0 * weight;\n" +
            "    gl_FragColor = vec4(mix(color.rgb, clamp(result, 0.0, 1.0), highlights), color.a);\n" +
            "}";

    private float shadows;
    private int shadowsLocation;
    private float highlights = 1.0f;
    private int highlightsLocation;
    private float lightBarrier = 0.76f;
    private int lightBarrierLocation;

    public GPUImageClarityFilter() {
        super(CLARITY_FRAGMENT_SHADER);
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
