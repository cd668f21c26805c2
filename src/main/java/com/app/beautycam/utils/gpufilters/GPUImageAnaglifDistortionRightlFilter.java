/*
 * Fragment-shader filter that, inside a horizontal band of rows from areaFrom to areaTo, keeps
 * each pixel's red channel in place. Green and blue are read from points shifted sideways along x,
 * blue twice as far as green. Pixels outside the band pass through unchanged, and samples pushed
 * past either side wrap around with that channel inverted. The class only hands this shader and
 * the band to GPUImageAnaglifDistortion.
 */
package com.app.beautycam.utils.gpufilters;

public class GPUImageAnaglifDistortionRightlFilter extends GPUImageAnaglifDistortion {

    /**
     * The shift is |x - (1 - (ortogonalCenter - 0.5) * 2)| * sin³ * shift * 4, where sin = sin((y
     * - areaFrom) * 3.14 / (areaTo - areaFrom)), so it is zero at the band edges and largest
     * mid-band. Example: with a band of 0.2–0.6, y = 0.4 gives sin ≈ 1, and ortogonalCenter 0.5
     * puts the reference column at x = 1.0. A pixel at x = 0.5 with shift 0.1 then gets 0.5 * 0.1
     * * 4 = 0.2, reading green at 0.7 and blue at 0.9. With shift 0.3, green lands at 1.1, wraps
     * to 0.1 and is inverted.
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
            "if (textureCoordinate.y<areaFrom||textureCoordinate.y>areaTo){"+
            "highp vec3 finalSphereColor = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "gl_FragColor = vec4(finalSphereColor, 1.0) ;" +
            "return;" +
            "}"+
            "highp vec2 textureCoordinateToUseR = textureCoordinate;\n" +
            "highp vec2 textureCoordinateToUseG = textureCoordinate;\n" +
            "highp vec2 textureCoordinateToUseB = textureCoordinate;\n" +
            " highp float sinValue =  sin((textureCoordinateToUseR.y-areaFrom)*3.14/(areaTo-areaFrom)); " +
            "highp float shiftValue =  abs(textureCoordinateToUseG.x-(1.0-(ortogonalCenter-0.5)*2.0))*sinValue*sinValue*sinValue*shift*4.0;"+
            "textureCoordinateToUseG.x+= shiftValue*1.0;\n" +
            "textureCoordinateToUseB.x+= shiftValue*2.0;\n"+
            "highp vec3 finalSphereColorG; " +
            "if (textureCoordinateToUseG.x>1.0){" +
            "textureCoordinateToUseG.x=textureCoordinateToUseG.x-1.0;" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "finalSphereColorG.g = 1.0-finalSphereColorG.g; " +
            "}else{"+
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "}" +
            "highp vec3 finalSphereColorB; " +
            "if (textureCoordinateToUseB.x>1.0){" +
            "textureCoordinateToUseB.x=textureCoordinateToUseB.x-1.0;" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "finalSphereColorB.b = 1.0-finalSphereColorB.b; " +
            "}else{"+
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "} " +
            "if (textureCoordinateToUseG.x<0.0){" +
            "textureCoordinateToUseG.x=textureCoordinateToUseG.x+1.0;" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "finalSphereColorG.g = 1.0-finalSphereColorG.g; " +
            "} " +
            "if (textureCoordinateToUseB.x<0.0){" +
            "textureCoordinateToUseB.x=textureCoordinateToUseB.x+1.0;" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "finalSphereColorB.b = 1.0-finalSphereColorB.b; " +
            "}" +
            "highp vec3 finalSphereColorR = texture2D(inputImageTexture, textureCoordinateToUseR).rgb;\n" +
            "gl_FragColor = vec4(finalSphereColorR.r,finalSphereColorG.g,finalSphereColorB.b, 1.0) ;\n" +
            "}\n";

    /**
     * Passes a band of 0 to 0, together with this shader, to the parent.
     */
    public GPUImageAnaglifDistortionRightlFilter() {
        super(0, 0, ANAGLIF_FRAGMENT_SHADER);
    }

    public GPUImageAnaglifDistortionRightlFilter(float areaFrom, float areaTo) {
        super(areaFrom, areaTo, ANAGLIF_FRAGMENT_SHADER);
    }
}
