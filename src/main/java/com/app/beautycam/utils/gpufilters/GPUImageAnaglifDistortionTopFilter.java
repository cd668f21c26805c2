/*
 * Fragment-shader filter doing the same channel split on the other axis. Inside a vertical band of
 * columns from areaFrom to areaTo, red stays in place while green and blue are read from points
 * shifted along y, blue twice as far as green. Pixels outside the band pass through unchanged, and
 * samples pushed past the top or bottom wrap around with that channel inverted. The class only
 * hands this shader and the band to GPUImageAnaglifDistortion.
 */
package com.app.beautycam.utils.gpufilters;

public class GPUImageAnaglifDistortionTopFilter extends GPUImageAnaglifDistortion {

    /**
     * The shift is (1 - |y - ortogonalCenter * 2|) * sin³ * shift * 4, with the sine taken over x
     * across the band. Unlike the row-band filter, it is therefore strongest on the reference row
     * and fades with distance from it. Example: with a band of 0.2–0.6, x = 0.4 gives sin ≈ 1, and
     * ortogonalCenter 0.5 puts the reference row at y = 1.0. A pixel at y = 0.5 with shift 0.1
     * then gets 0.5 * 0.1 * 4 = 0.2, reading green at y 0.7 and blue at 0.9.
     */
    public static final String ANAGLIF_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float areaFrom;\n" +
            "uniform highp float areaTo;\n" +
            "uniform highp float ortogonalCenter;\n" +
            "uniform highp float shift;\n" +
            "void main()\n" +
            "{\n" +
            "if (textureCoordinate.x<areaFrom||textureCoordinate.x>areaTo){"+
            "highp vec3 finalSphereColor = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "gl_FragColor = vec4(finalSphereColor, 1.0) ;" +
            "return;" +
            "}"+
            "highp vec2 textureCoordinateToUseR = textureCoordinate;\n" +
            "highp vec2 textureCoordinateToUseG = textureCoordinate;\n" +
            "highp vec2 textureCoordinateToUseB = textureCoordinate;\n" +
            " highp float sinValue =  sin((textureCoordinateToUseR.x-areaFrom)*3.14/(areaTo-areaFrom)); " +
            "highp float shiftValue =  (1.0-(abs(textureCoordinateToUseG.y-(ortogonalCenter*2.0))))*sinValue*sinValue*sinValue*shift*4.0;"+
            "textureCoordinateToUseG.y+= shiftValue*1.0;\n" +
            "textureCoordinateToUseB.y+= shiftValue*2.0;\n"+
            "highp vec3 finalSphereColorG; " +
            "if (textureCoordinateToUseG.y<0.0){" +
            "textureCoordinateToUseG.y=textureCoordinateToUseG.y+1.0;" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "finalSphereColorG.g = 1.0-finalSphereColorG.g; " +
            "}else{"+
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "}" +
            "highp vec3 finalSphereColorB; " +
            "if (textureCoordinateToUseB.y<0.0){" +
            "textureCoordinateToUseB.y=textureCoordinateToUseB.y+1.0;" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "finalSphereColorB.b = 1.0-finalSphereColorB.b; " +
            "}else{"+
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "} " +
            "if (textureCoordinateToUseG.y>1.0){" +
            "textureCoordinateToUseG.y=textureCoordinateToUseG.y-1.0;" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "finalSphereColorG.g = 1.0-finalSphereColorG.g; " +
            "} " +
            "if (textureCoordinateToUseB.y>1.0){" +
            "textureCoordinateToUseB.y=textureCoordinateToUseB.y-1.0;" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "finalSphereColorB.b = 1.0-finalSphereColorB.b; " +
            "}" +
            "highp vec3 finalSphereColorR = texture2D(inputImageTexture, textureCoordinateToUseR).rgb;\n" +
            "gl_FragColor = vec4(finalSphereColorR.r,finalSphereColorG.g,finalSphereColorB.b, 1.0) ;\n" +
            "}\n";

    /**
     * Passes a band of 0 to 0, together with this shader, to the parent.
     */
    public GPUImageAnaglifDistortionTopFilter() {
        super(0, 0, ANAGLIF_FRAGMENT_SHADER);
    }

    public GPUImageAnaglifDistortionTopFilter(float areaFrom, float areaTo) {
        super(areaFrom, areaTo, ANAGLIF_FRAGMENT_SHADER);
    }

}
