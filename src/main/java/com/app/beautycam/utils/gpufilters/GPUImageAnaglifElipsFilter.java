/*
 * Fragment-shader filter that splits colour channels inside an ellipse with foci (x1, y1) and (x2,
 * y2) and leaves pixels outside it unchanged. Inside, red is sampled in place while green and blue
 * are read from points offset along the focus-to-focus direction, blue twice as far as green.
 * setPosition stores the foci and queues them as uniforms, onInit looks up the uniform handles,
 * and onInitialized resends the stored foci.
 */
package com.app.beautycam.utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageAnaglifElipsFilter extends GPUImageFilter {

    /**
     * A pixel is inside when its summed distance to both foci is at most 1.2 times the focal
     * distance. distanceDiff is zero on that edge and grows inward, and the offset also scales
     * with the distance to the first focus. Example: foci (0.4, 0.5) and (0.6, 0.5) give a limit
     * of 0.24. At (0.5, 0.5) the sum is 0.2, so distanceDiff = 0.04 / 0.24 * 1.2 = 0.2. Green then
     * moves by 0.2 * -0.2 * 0.1 / 0.24 ≈ -0.017 in x, and blue by ≈ -0.033.
     */
    public static final String ANAGLIF_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float x1;\n" +
            "uniform highp float x2;\n" +
            "uniform highp float y1;\n" +
            "uniform highp float y2;\n" +
            "void main()\n" +
            "{\n" +
            "highp float distance1 = sqrt((x1-textureCoordinate.x)*(x1-textureCoordinate.x)+(y1-textureCoordinate.y)*(y1-textureCoordinate.y));"+
            "highp float distance2 = sqrt((x2-textureCoordinate.x)*(x2-textureCoordinate.x)+(y2-textureCoordinate.y)*(y2-textureCoordinate.y));"+
            "highp float distance = distance1+distance2;"+
            "highp float distanceLimit = 1.2*sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));" +
            "if (distance>distanceLimit){"+
            "highp vec3 finalSphereColor = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "gl_FragColor = vec4(finalSphereColor, 1.0) ;" +
            "return;" +
            "}"+
            "highp float distanceDiff = (distanceLimit - distance)/distanceLimit*1.2;"+
            "highp vec2 textureCoordinateToUseR = textureCoordinate;\n" +
            "highp vec2 textureCoordinateToUseG = textureCoordinate;\n" +
            "textureCoordinateToUseG.x+= distanceDiff*(x1-x2)*distance1/distanceLimit;"+
            "textureCoordinateToUseG.y+= distanceDiff*(y1-y2)*distance1/distanceLimit;"+
            "highp vec2 textureCoordinateToUseB = textureCoordinate;\n" +
            "textureCoordinateToUseB.x+= distanceDiff*(x1-x2)*distance1/distanceLimit*2.0;"+
            "textureCoordinateToUseB.y+= distanceDiff*(y1-y2)*distance1/distanceLimit*2.0;"+
            "highp vec3 finalSphereColorR = texture2D(inputImageTexture, textureCoordinateToUseR).rgb;" +
            "highp vec3 finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "highp vec3 finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "gl_FragColor = vec4(finalSphereColorR.r,finalSphereColorG.g,finalSphereColorB.b, 1.0) ;" +
            "}\n";

    public GPUImageAnaglifElipsFilter() {
        super(NO_FILTER_VERTEX_SHADER, ANAGLIF_FRAGMENT_SHADER);
    }

    /**
     * Uniform handles filled in by onInit; they hold 0 until then.
     */
    private int x1Location;
    private int x2Location;
    private int y1Location;
    private int y2Location;
    /**
     * Last foci given to setPosition, kept so that onInitialized can send them again.
     */
    private float x1;
    private float x2;
    private float y1;
    private float y2;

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
        // Calls to setPosition made before onInit used handle 0, so the stored foci are sent again
        // against the real handles.
        setPosition(x1, y1, x2, y2);
    }

    /**
     * Arguments come as the first focus, then the second (x1, y1, x2, y2), not in field order.
     */
    public void setPosition(float x1, float y1, float x2, float y2){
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
