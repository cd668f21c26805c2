/*
 * Shifts each sampled pixel horizontally by an amount that grows toward one side of the image. The
 * angle is stored first and uploaded once onInit has its uniform location.
 */
package com.app.beautycam.utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Skews the image horizontally; an angle of 1.0 leaves it unchanged.
 */
public class GPUImageSkewHorizontalFilter extends GPUImageFilter {

    /**
     * Above 1.0 the x=0 edge stays fixed: with angle 1.5, a pixel at x=1 samples x=0.85 and its y
     * moves by 0.25*(0.5-y). Below 1.0 the x=1 edge is fixed instead, and at exactly 1.0 the else
     * branch adds zero.
     */
    public static final String SWIRL_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float angle;\n" +
            "void main()\n" +
            "{\n" +
            "highp vec2 textureCoordinateToUse = textureCoordinate;\n" +
            "if (angle > 1.0){\n" +
            " textureCoordinateToUse += vec2(-((angle-1.0)*0.3)*textureCoordinateToUse.x,textureCoordinateToUse.x*(angle-1.0)*0.5*(0.5-textureCoordinateToUse.y));\n" +
            "}else{\n" +
            " textureCoordinateToUse += vec2(((1.0-angle)*0.3)*(1.0-textureCoordinateToUse.x),(1.0-textureCoordinateToUse.x)*(1.0-angle)*0.5*(0.5-textureCoordinateToUse.y));\n" +
            "}\n" +
            "gl_FragColor = texture2D(inputImageTexture, textureCoordinateToUse );\n" +
            "}\n";

    private int mAngleLocation;
    private float mAngle;

    public GPUImageSkewHorizontalFilter() {
        this( 1.0f);
    }

    public GPUImageSkewHorizontalFilter( float angle) {
        super(NO_FILTER_VERTEX_SHADER, SWIRL_FRAGMENT_SHADER);
        mAngle = angle;
    }

    @Override
    public void onInit() {
        super.onInit();
        mAngleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Applies the constructor's angle now that the uniform location is known.
        setAngle(mAngle);
    }

    public void setAngle(final float angle) {
        this.mAngle = angle;
        setFloat(mAngleLocation, mAngle);
    }
}
