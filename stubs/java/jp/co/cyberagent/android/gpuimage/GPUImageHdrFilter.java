/*
 * Replacement for a filter of the GPUImage fork that gpuimage-library 1.3.0 lacks (small working
 * replacement: own shader, written from its callers).
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * HDR look: lifts the dark regions, holds back the bright ones and brings out local detail. The
 * second input (setBitmap) is a small blurred copy of the image; it tells the regions apart, with
 * lightBarrier as the luminance between them, and the difference to it is the detail.
 * shadows: the strength, 0 leaves the image, 1 is the most. highlights is how much of the result
 * is used (1, the default, all of it).
 */
public class GPUImageHdrFilter extends GPUImageBlurredInputFilter {
    public static final String HDR_FRAGMENT_SHADER = DECLARATIONS +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 blurred = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n" +
            "    mediump float region = dot(blurred, luminanceWeighting);\n" +
            "    mediump float dark = clamp((lightBarrier - region) / max(lightBarrier, 0.001), 0.0, 1.0);\n" +
            "    mediump float bright = clamp((region - lightBarrier) / max(1.0 - lightBarrier, 0.001), 0.0, 1.0);\n" +
            "    mediump vec3 toned = pow(color.rgb, vec3(exp2((bright - dark) * shadows)));\n" +
            "    mediump vec3 result = toned + (color.rgb - blurred) * shadows;\n" +
            "    gl_FragColor = vec4(mix(color.rgb, clamp(result, 0.0, 1.0), highlights), color.a);\n" +
            "}";

    public GPUImageHdrFilter() {
        super(HDR_FRAGMENT_SHADER);
    }
}
