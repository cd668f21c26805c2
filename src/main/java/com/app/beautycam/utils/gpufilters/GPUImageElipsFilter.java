/*
 * Pulls the pixels inside an ellipse, defined by two foci, along the focal axis and leaves
 * everything outside untouched. setPosition stores the four coordinates and uploads each as its
 * own uniform. onInit fetches those uniform locations, and onInitialized re-applies the stored
 * coordinates, so positions set earlier take effect once the program exists.
 */
package com.app.beautycam.utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Warps the pixels inside an ellipse with foci (x1, y1) and (x2, y2) along the axis between the foci.
 */
public class GPUImageElipsFilter extends GPUImageFilter {

    /**
     * A pixel is inside when its summed distance to both foci is under 1.2 times the focal
     * distance. The sample point moves in direction (x1-x2, y1-y2), scaled by how deep the pixel
     * is inside the ellipse and by its distance from focus 1, so focus 1 itself does not move.
     * Example with foci (0.4,0.5) and (0.6,0.5): the limit is 0.24. At (0.5,0.5) the distance is
     * 0.2 and distanceDiff is 0.2, so the x offset is 0.2*(-0.2)*0.1/0.24*2 ≈ -0.033 and the pixel
     * samples x≈0.467.
     */
    public static final String ANAGLIF_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" + //
            "uniform sampler2D inputImageTexture;\n" + //
            "uniform highp float x1;\n" + //
            "uniform highp float x2;\n" + //
            "uniform highp float y1;\n" + //
            "uniform highp float y2;\n" + //
            "void main()\n" + //
            "{\n" + //
            "highp float distance1 = length(vec2((x1-textureCoordinate.x),(y1-textureCoordinate.y)));" +//
            "highp float distance2 = length(vec2((x2-textureCoordinate.x),(y2-textureCoordinate.y)));" +//
            "highp float distance = distance1+distance2;" +//
            "highp float distanceLimit = 1.2*length(vec2((x1-x2),(y1-y2)));" +//
            "if (distance>distanceLimit){" +//
            "highp vec3 finalSphereColor = texture2D(inputImageTexture, textureCoordinate).rgb;" + //
            "gl_FragColor = vec4(finalSphereColor, 1.0) ;" +//
            "return;" +//
            "}" +//
            "highp float distanceDiff = (distanceLimit - distance)/distanceLimit*1.2;" +//
            "highp vec2 textureCoordinateToUseB = textureCoordinate;\n" + //
            "textureCoordinateToUseB.x+= distanceDiff*(x1-x2)*distance1/distanceLimit*2.0;" +//
            "textureCoordinateToUseB.y+= distanceDiff*(y1-y2)*distance1/distanceLimit*2.0;" +//
            "highp vec3 finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" + //
            "gl_FragColor = vec4(finalSphereColorB.r,finalSphereColorB.g,finalSphereColorB.b, 1.0) ;" +//
            "}\n";

    private float x1;
    private int x1Location;
    private float x2;
    private int x2Location;
    private float y1;
    private int y1Location;
    private float y2;
    private int y2Location;

    public GPUImageElipsFilter() {
        super(NO_FILTER_VERTEX_SHADER, ANAGLIF_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        x1Location = GLES20.glGetUniformLocation(getProgram(), "x1");
        x2Location = GLES20.glGetUniformLocation(getProgram(), "x2");
        y1Location = GLES20.glGetUniformLocation(getProgram(), "y1");
        y2Location = GLES20.glGetUniformLocation(getProgram(), "y2");

    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setPosition(x1, y1, x2, y2);
    }

    /**
     * The argument order is x1, y1, x2, y2, which differs from the field order. Each value still
     * goes to its matching uniform.
     */
    public void setPosition(final float x1, final float y1, final float x2, final float y2){
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
        setFloat(x1Location, x1);
        setFloat(x2Location, x2);
        setFloat(y1Location, y1);
        setFloat(y2Location, y2);

    }




}
