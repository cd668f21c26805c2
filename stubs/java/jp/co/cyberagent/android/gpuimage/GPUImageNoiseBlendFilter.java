/*
 * Replacement for a filter of the GPUImage fork that gpuimage-library 1.3.0 lacks (small working
 * replacement: own shader, written from its callers; the mix is the library's MixBlendFilter's).
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Film grain: the second input (setBitmap) is a noise tile, repeated scale times across the
 * image and shifted by randomSeed (0..1 each), and overlaid on the image by mix (0 none).
 */
public class GPUImageNoiseBlendFilter extends GPUImageMixBlendFilter {
    public static final String NOISE_BLEND_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float mixturePercent;\n" +
            "uniform highp vec2 scale;\n" +
            "uniform highp vec2 randomSeed;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 noise = texture2D(inputImageTexture2, fract(textureCoordinate2 * scale + randomSeed)).rgb;\n" +
            "    // overlay: dark grain darkens, light grain lightens\n" +
            "    lowp vec3 multiplied = 2.0 * color.rgb * noise;\n" +
            "    lowp vec3 screened = 1.0 - 2.0 * (1.0 - color.rgb) * (1.0 - noise);\n" +
            "    lowp vec3 overlay = mix(multiplied, screened, step(0.5, color.rgb));\n" +
            "    gl_FragColor = vec4(mix(color.rgb, overlay, mixturePercent), color.a);\n" +
            "}";

    private float[] scale = {1.0f, 1.0f};
    private int scaleLocation;
    private float[] randomSeed = {0.0f, 0.0f};
    private int randomSeedLocation;

    public GPUImageNoiseBlendFilter() {
        super(NOISE_BLEND_FRAGMENT_SHADER, 0.0f);
    }

    @Override
    public void onInit() {
        super.onInit();
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "scale");
        randomSeedLocation = GLES20.glGetUniformLocation(getProgram(), "randomSeed");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setScale(scale[0], scale[1]);
        setRandomSeed(randomSeed[0], randomSeed[1]);
    }

    /** How many times the noise tile repeats across the width and the height. */
    public void setScale(float x, float y) {
        scale = new float[]{x, y};
        setFloatVec2(scaleLocation, scale);
    }

    public void setRandomSeed(float x, float y) {
        randomSeed = new float[]{x, y};
        setFloatVec2(randomSeedLocation, randomSeed);
    }
}
