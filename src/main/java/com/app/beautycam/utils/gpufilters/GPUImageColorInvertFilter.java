package com.app.beautycam.utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Inverts the colours by a given force: 0 leaves the image unchanged, 1 inverts it fully, and
 * values between blend the two. Alpha is kept.
 */
public class GPUImageColorInvertFilter extends GPUImageFilter {

    /**
     * Example: force 0.25 turns a red channel of 0.2 into 0.2 + (0.8 - 0.2) * 0.25 = 0.35.
     */
    public static final String COLOR_INVERT_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float force;\n" +
            "void main()\n" +
            "{\n" +
            "lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "gl_FragColor = vec4(mix(textureColor.rgb, vec3(1.0) - textureColor.rgb, force), textureColor.a);\n" +
            "}\n";

    /**
     * Full inversion until setForce is called.
     */
    private float mForce = 1.0f;
    private int mForceLocation;

    public GPUImageColorInvertFilter() {
        super(NO_FILTER_VERTEX_SHADER, COLOR_INVERT_FRAGMENT_SHADER);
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

    public void setForce(final float force) {
        mForce = force;
        setFloat(mForceLocation, mForce);
    }
}
