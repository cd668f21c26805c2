/*
 * Mirrors the horizontal skew with x and y swapped: each sampled pixel moves vertically by an
 * amount that grows toward one edge. The angle is stored in the constructor and uploaded once
 * onInit has the uniform location.
 */
package com.app.beautycam.utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Skews the image vertically; an angle of 1.0 leaves it unchanged.
 */
public class GPUImageSkewVerticalFilter extends GPUImageFilter {

    /**
     * Above 1.0 the y=0 edge stays fixed: with angle 1.5, a pixel at y=1 samples y=0.85 and its x
     * moves by 0.25*(0.5-x). Below 1.0 the y=1 edge is fixed, and at 1.0 the offset is zero.
     */
    public static final String SWIRL_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float angle;\n" +
            "void main()\n" +
            "{\n" +
            "highp vec2 textureCoordinateToUse = textureCoordinate;\n" +
            "if (angle > 1.0){\n" +
            " textureCoordinateToUse += vec2(textureCoordinateToUse.y*(angle-1.0)*0.5*(0.5-textureCoordinateToUse.x),-((angle-1.0)*0.3)*textureCoordinateToUse.y);\n" +
            "}else{\n" +
            " textureCoordinateToUse += vec2((1.0-textureCoordinateToUse.y)*(1.0-angle)*0.5*(0.5-textureCoordinateToUse.x),((1.0-angle)*0.3)*(1.0-textureCoordinateToUse.y));\n" +
            "}\n" +
            "gl_FragColor = texture2D(inputImageTexture, textureCoordinateToUse );\n" +
            "}\n";

    private int mAngleLocation;
    private float mAngle;

    public GPUImageSkewVerticalFilter() {
        this( 1.0f);
    }

    public GPUImageSkewVerticalFilter( float angle) {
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
        // Uploads the constructor's angle now that its uniform location is known.
        setAngle(mAngle);
    }

    public void setAngle(final float angle) {
        this.mAngle = angle;
        setFloat(mAngleLocation, mAngle);
    }
}
