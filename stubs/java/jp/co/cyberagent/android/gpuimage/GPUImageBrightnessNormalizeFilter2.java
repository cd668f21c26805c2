/*
 * Replacement for a filter of the GPUImage fork that gpuimage-library 1.3.0 lacks (small working
 * replacement: own shader, written from its callers).
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Brightness that keeps the range and the saturation: the gamma curve of
 * GPUImageBrightnessNormalizeFilter is taken by the luminance, and the colour is scaled with it,
 * so the channels keep their ratios. brightness 0..1, 0.5 leaves the image.
 */
public class GPUImageBrightnessNormalizeFilter2 extends GPUImageBrightnessNormalizeFilter {
    public static final String BRIGHTNESS_NORMALIZE_2_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float brightness;\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.3, 0.59, 0.11);\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump float luminance = dot(color.rgb, luminanceWeighting);\n" +
            "    mediump float target = pow(luminance, exp2(1.0 - 2.0 * brightness));\n" +
            "    gl_FragColor = vec4(clamp(color.rgb * (target / max(luminance, 0.001)), 0.0, 1.0), color.a);\n" +
            "}";

    public GPUImageBrightnessNormalizeFilter2() {
        super(BRIGHTNESS_NORMALIZE_2_FRAGMENT_SHADER);
    }
}
