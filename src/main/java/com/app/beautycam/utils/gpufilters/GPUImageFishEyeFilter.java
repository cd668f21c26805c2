package com.app.beautycam.utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Fish-eye lens over the circle inscribed in the image: the middle is magnified and the rim of the
 * circle stays where it is. Force 0 leaves the image unchanged; the tools use up to 0.9. Outside
 * the circle nothing moves (the fish-eye tool covers the corners with a round mask).
 */
public class GPUImageFishEyeFilter extends GPUImageFilter {

    /**
     * With r the distance from the centre over the circle radius and a = force * pi / 2, the pixel
     * at r samples r' = tan(r * a) / tan(a). The centre is magnified by tan(a) / a: about 1.27x at
     * force 0.5 and 4.5x at force 0.9; r = 1 maps to itself.
     */
    public static final String FISH_EYE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float force;\n" +
            "void main()\n" +
            "{\n" +
            "highp vec2 offset = (textureCoordinate - vec2(0.5, 0.5)) * 2.0;\n" +
            "highp float r = length(offset);\n" +
            "if (force > 0.0 && r > 0.0001 && r < 1.0) {\n" +
            "  highp float a = force * 1.5707963;\n" +
            "  offset *= tan(r * a) / (tan(a) * r);\n" +
            "}\n" +
            "gl_FragColor = texture2D(inputImageTexture, offset * 0.5 + vec2(0.5, 0.5));\n" +
            "}\n";

    private float mForce;
    private int mForceLocation;

    public GPUImageFishEyeFilter() {
        super(NO_FILTER_VERTEX_SHADER, FISH_EYE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mForceLocation = GLES20.glGetUniformLocation(getProgram(), "force");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored force once its location exists.
        setForce(mForce);
    }

    /**
     * 0 is neutral; values must stay below 1, where tan(a) grows without bound.
     */
    public void setForce(final float force) {
        mForce = force;
        setFloat(mForceLocation, mForce);
    }
}
