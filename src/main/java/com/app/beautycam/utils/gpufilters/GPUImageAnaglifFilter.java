/*
 * Produces an anaglyph-like effect by sampling the input texture at two mirrored coordinates and
 * combining red from one sample with green and blue from the other. Angle and shift are kept in
 * fields so they can be given before the GL program exists. onInit looks up both uniform
 * locations, and onInitialized pushes the stored values through the setters, which update the
 * field and upload the uniform.
 */
package com.app.beautycam.utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Anaglyph-style effect: the red channel is taken from a horizontally shifted, skewed copy of the image.
 */
public class GPUImageAnaglifFilter extends GPUImageFilter {

    /**
     * Both coordinates start with opposite horizontal offsets of ((angle-1)*0.3)*0.5 plus shift.
     * With the default angle 0.8 and shift 0, that is -0.03 for the first copy and +0.03 for the
     * second. The skew branches then bend each copy toward opposite edges, and the second copy's
     * skew reads the first copy's already moved x. At angle 1.0 with shift 0, both coordinates
     * equal the original.
     */
    public static final String ANAGLIF_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" + //
            "uniform sampler2D inputImageTexture;\n" + //
            "uniform highp float angle;\n" + //
            "uniform highp float shift;\n" + //
            "void main()\n" + //
            "{\n" + //
            "highp vec2 textureCoordinateToUse2 = textureCoordinate;\n" + //
            "highp vec2 textureCoordinateToUse = textureCoordinate;\n" + //

            "textureCoordinateToUse.x+= ((angle-1.0)*0.3)*0.5+shift;\n" + //
            "textureCoordinateToUse2.x+= -((angle-1.0)*0.3)*0.5-shift;\n" + //

            "if (angle > 1.0){\n" + //
            "    textureCoordinateToUse += vec2(-((angle-1.0)*0.3)*textureCoordinateToUse.x,textureCoordinateToUse.x*(angle-1.0)*0.5*(0.5-textureCoordinateToUse.y));\n" + //
            "   textureCoordinateToUse2 += vec2(((angle-1.0)*0.3)*(1.0-textureCoordinateToUse.x),(1.0-textureCoordinateToUse.x)*(angle-1.0)*0.5*(0.5-textureCoordinateToUse.y));\n" + //
            " }else{\n" + //
            "    textureCoordinateToUse2 += vec2(-((1.0-angle)*0.3)*textureCoordinateToUse.x,textureCoordinateToUse.x*(1.0-angle)*0.5*(0.5-textureCoordinateToUse.y));\n" + //
            "   textureCoordinateToUse += vec2(((1.0-angle)*0.3)*(1.0-textureCoordinateToUse.x),(1.0-textureCoordinateToUse.x)*(1.0-angle)*0.5*(0.5-textureCoordinateToUse.y));\n" + //
            "}\n" + //
            "highp vec3 finalSphereColor2 = texture2D(inputImageTexture, textureCoordinateToUse2).rgb;\n" + //
            "highp vec3 finalSphereColor = texture2D(inputImageTexture, textureCoordinateToUse).rgb;\n" + //
            "finalSphereColor.r = finalSphereColor2.r;" +
            "gl_FragColor = vec4(finalSphereColor, 1.0) ;\n" +
            "}\n";

    private float mShift;
    private int mShiftLocation;

    private float mAngle;
    private int mAngleLocation;

    /**
     * Starts at angle 0.8 rather than the neutral 1.0, so the effect shows without any setter
     * call.
     */
    public GPUImageAnaglifFilter() {
        this(0.8f);
    }

    public GPUImageAnaglifFilter(float angle) {
        super(NO_FILTER_VERTEX_SHADER, ANAGLIF_FRAGMENT_SHADER);
        mAngle = angle;
        mShift = 0;
    }

    @Override
    public void onInit() {
        super.onInit();
        mAngleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
        mShiftLocation = GLES20.glGetUniformLocation(getProgram(), "shift");

    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the values stored before init, since the uniform locations only exist after
        // onInit.
        setAngle(mAngle);
        setShift(mShift);
    }

    public void setAngle(final float angle) {
        this.mAngle = angle;
        setFloat(mAngleLocation, mAngle);
    }
    public void setShift(final float shift) {
        this.mShift = shift;
        setFloat(mShiftLocation, mShift);
    }
}
