package com.app.beautycam.utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Bulges (force above 0) or pinches (below 0) a round area in the middle of the image; force 0
 * leaves it unchanged. The area is a circle on screen whose radius is half the shorter side.
 */
public class GPUImageBulgeDistortionFilter extends GPUImageFilter {

    /**
     * Inside the circle the offset from the centre is scaled by 1 - force * 0.5 * (1 - d)^2, where
     * d is the distance from the centre over the radius. Force 1 samples the centre at half its
     * offset (2x magnified), force -1 at 1.5x (shrunk); at the rim the factor is 1, so the edge of
     * the area joins the untouched image. aspectRatio is height / width of the output.
     */
    public static final String BULGE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float force;\n" +
            "uniform highp float aspectRatio;\n" +
            "void main()\n" +
            "{\n" +
            "highp vec2 center = vec2(0.5, 0.5);\n" +
            "highp vec2 offset = textureCoordinate - center;\n" +
            "highp float radius = 0.5 * min(1.0, aspectRatio);\n" +
            "highp float distance = length(vec2(offset.x, offset.y * aspectRatio)) / radius;\n" +
            "if (distance < 1.0) {\n" +
            "  offset *= 1.0 - force * 0.5 * (1.0 - distance) * (1.0 - distance);\n" +
            "}\n" +
            "gl_FragColor = texture2D(inputImageTexture, center + offset);\n" +
            "}\n";

    private float mForce;
    private int mForceLocation;
    private float mAspectRatio = 1.0f;
    private int mAspectRatioLocation;

    public GPUImageBulgeDistortionFilter() {
        super(NO_FILTER_VERTEX_SHADER, BULGE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mForceLocation = GLES20.glGetUniformLocation(getProgram(), "force");
        mAspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored values once their locations exist.
        setForce(mForce);
        setAspectRatio(mAspectRatio);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Keeps the area round on a non-square output.
        if (width > 0) {
            setAspectRatio((float) height / width);
        }
    }

    private void setAspectRatio(final float aspectRatio) {
        mAspectRatio = aspectRatio;
        setFloat(mAspectRatioLocation, mAspectRatio);
    }

    /**
     * -1 pinches, 0 is neutral, 1 bulges.
     */
    public void setForce(final float force) {
        mForce = force;
        setFloat(mForceLocation, mForce);
    }
}
