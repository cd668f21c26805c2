/*
 * Replacement for a filter of the GPUImage fork that gpuimage-library 1.3.0 lacks (small working
 * replacement: own shader, written from its callers).
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Brightness that keeps the range: a gamma curve on each channel, so black and white stay and
 * nothing clips. brightness 0..1, 0.5 leaves the image, above it lightens, below it darkens.
 */
public class GPUImageBrightnessNormalizeFilter extends GPUImageFilter {
    public static final String BRIGHTNESS_NORMALIZE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float brightness;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(pow(color.rgb, vec3(exp2(1.0 - 2.0 * brightness))), color.a);\n" +
            "}";

    private float brightness = 0.5f;
    private int brightnessLocation;

    public GPUImageBrightnessNormalizeFilter() {
        this(BRIGHTNESS_NORMALIZE_FRAGMENT_SHADER);
    }

    /** Another curve with the same brightness uniform (GPUImageBrightnessNormalizeFilter2). */
    protected GPUImageBrightnessNormalizeFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setBrightness(brightness);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        setFloat(brightnessLocation, brightness);
    }
}
