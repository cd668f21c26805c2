/*
 * Replacement for a filter of the GPUImage fork that gpuimage-library 1.3.0 lacks (small working
 * replacement: own shader, written from its callers).
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Clarity: raises or lowers local contrast. The second input (setBitmap) is a small blurred copy
 * of the image; the difference to it is the local detail. shadows: -1..1, 0 leaves the image,
 * above 0 adds detail, below 0 softens towards the blurred copy. The midtones around lightBarrier
 * get the most. highlights is how much of the result is used (1 all of it).
 */
public class GPUImageClarityFilter extends GPUImageBlurredInputFilter {
    public static final String CLARITY_FRAGMENT_SHADER = DECLARATIONS +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 blurred = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n" +
            "    mediump float weight = 1.0 - abs(dot(blurred, luminanceWeighting) - lightBarrier);\n" +
            "    mediump vec3 result = color.rgb + (color.rgb - blurred) * shadows * 2.0 * weight;\n" +
            "    gl_FragColor = vec4(mix(color.rgb, clamp(result, 0.0, 1.0), highlights), color.a);\n" +
            "}";

    public GPUImageClarityFilter() {
        super(CLARITY_FRAGMENT_SHADER);
    }
}
