/*
 * Applies the same focal-axis warp as the single-ellipse filter to many ellipses at once, adding
 * every ellipse's offset onto one sample coordinate. The ellipses live as groups of four floats in
 * a 100-float array that is uploaded whole as the vertices uniform. Callers write a group with
 * setPosition, and next picks the slot that the following setPosition overwrites.
 */
package com.app.beautycam.utils.gpufilters;

import android.opengl.GLES20;
import android.util.Log;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Like GPUImageElipsFilter, for several ellipses stored as x1, y1, x2, y2 groups in the vertices array.
 */
public class GPUImageElipsListFilter extends GPUImageFilter {

    /**
     * The loop visits groups starting at 0, 4, ..., 48. Offsets are computed from the original
     * pixel position and accumulated, so overlapping ellipses add their effects. A group of zeros
     * never passes distance<distanceLimit, because both sides are then 0, so empty slots leave
     * pixels unchanged.
     */
    public static final String ANAGLIF_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" + //
            "uniform sampler2D inputImageTexture;\n" + //
            "uniform highp float vertices[100];\n" + //
            "void main()\n" + //
            "{\n" + //
            "highp vec2 textureCoordinateToUseB = textureCoordinate;\n" + //
            " for (int i =0 ; i<50; i+= 4){" +//
            "highp float x1=vertices[i+0];" +//
            "highp float y1=vertices[i+1];" +//
            "highp float x2=vertices[i+2];" +//
            "highp float y2=vertices[i+3];" +//
            "highp float distance1 = sqrt((x1-textureCoordinate.x)*(x1-textureCoordinate.x)+(y1-textureCoordinate.y)*(y1-textureCoordinate.y));" +//
            "highp float distance2 = sqrt((x2-textureCoordinate.x)*(x2-textureCoordinate.x)+(y2-textureCoordinate.y)*(y2-textureCoordinate.y));" +//
            "highp float distance = distance1+distance2;" +//
            "highp float distanceLimit = 1.2*sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));" +//
            "if (distance<distanceLimit){" +//
            "highp float distanceDiff = (distanceLimit - distance)/distanceLimit*1.2;" +//
            "textureCoordinateToUseB.x+= distanceDiff*(x1-x2)*distance1/distanceLimit*2.0;" +//
            "textureCoordinateToUseB.y+= distanceDiff*(y1-y2)*distance1/distanceLimit*2.0;" +//
            "}" +//
            "}" +//
            "highp vec3 finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" + //
            "gl_FragColor = vec4(finalSphereColorB.r,finalSphereColorB.g,finalSphereColorB.b, 1.0) ;" +//
            "}\n";

    private float[] vertices = new float[100];
    private int verticesLocation;
    /**
     * Index of the first float of the group that setPosition writes; it is always a multiple of 4.
     */
    private int position = 0;

    public GPUImageElipsListFilter() {
        super(NO_FILTER_VERTEX_SHADER, ANAGLIF_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        verticesLocation = GLES20.glGetUniformLocation(getProgram(), "vertices");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setVertices(vertices);
    }

    private void setVertices(final float[] vertices) {
        this.vertices = vertices;
        setFloatArray(verticesLocation, vertices);

    }
    /**
     * Advancing from 44 gives 48, and 48+3 reaches 50, so the slot wraps to 0. Writes therefore
     * cycle through 12 groups, at 0 to 44, overwriting the oldest.
     */
    public void next(){
        position += 4;
        if((position + 3) >= 50){
            position = 0;
        }
    }

    public void setPosition(final float x1, final float y1, final float x2, final float y2){
        Log.e("TAG", "setPosition "+position);
        vertices[position+0] = x1;
        vertices[position+1] = y1;
        vertices[position+2] = x2;
        vertices[position+3] = y2;
        // The whole array is re-uploaded on each write, so earlier groups stay active.
        setFloatArray(verticesLocation, vertices);

    }




}
