/*
 * Replacement for a filter of the GPUImage fork that gpuimage-library 1.3.0 lacks (small working
 * replacement: own shader, written from its callers).
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Lightens or darkens the shadows and the highlights of the image. Whether a pixel lies in the
 * shadows or the highlights is read from the second input, a small blurred copy of the image
 * (setBitmap), so whole regions move together; lightBarrier is the luminance that parts them.
 * shadows: -1..1, 0 leaves them, above 0 lifts them, below 0 deepens them. highlights: the sign
 * is the direction and 1 or -1 leaves them; from 1 down to 0 they darken more, from -1 up to 0
 * they brighten more.
 */
public class GPUImageHighlightShadowBlurFilter extends GPUImageBlurredInputFilter {
    public static final String HIGHLIGHT_SHADOW_BLUR_FRAGMENT_SHADER = DECLARATIONS +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump float region = dot(texture2D(inputImageTexture2, textureCoordinate2).rgb, luminanceWeighting);\n" +
            "    mediump float shadowWeight = clamp((lightBarrier - region) / max(lightBarrier, 0.001), 0.0, 1.0);\n" +
            "    mediump float highlightWeight = clamp((region - lightBarrier) / max(1.0 - lightBarrier, 0.001), 0.0, 1.0);\n" +
            "    mediump float highlightAmount = highlights >= 0.0 ? highlights - 1.0 : highlights + 1.0;\n" +
            "    mediump float amount = shadows * shadowWeight + highlightAmount * highlightWeight;\n" +
            "    // a gamma curve: above 0 it lightens, below 0 it darkens, black and white stay\n" +
            "    gl_FragColor = vec4(pow(color.rgb, vec3(exp2(-amount))), color.a);\n" +
            "}";

    public GPUImageHighlightShadowBlurFilter() {
        super(HIGHLIGHT_SHADOW_BLUR_FRAGMENT_SHADER);
    }
}
