package com.app.beautycam.utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Base of the band-shaped channel splits. It owns the uniforms the subclass shaders declare: the
 * band bounds areaFrom and areaTo, ortogonalCenter along the shift axis, and shift, the strength.
 * Band bounds of 0 and 0 leave every pixel but one row or column unchanged.
 */
public class GPUImageAnaglifDistortion extends GPUImageFilter {

    private float areaFrom;
    private int areaFromLocation;
    private float areaTo;
    private int areaToLocation;
    private float ortogonalCenter;
    private int ortogonalCenterLocation;
    private float shift;
    private int shiftLocation;

    public GPUImageAnaglifDistortion(float areaFrom, float areaTo, String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.areaFrom = areaFrom;
        this.areaTo = areaTo;
    }

    @Override
    public void onInit() {
        super.onInit();
        areaFromLocation = GLES20.glGetUniformLocation(getProgram(), "areaFrom");
        areaToLocation = GLES20.glGetUniformLocation(getProgram(), "areaTo");
        ortogonalCenterLocation = GLES20.glGetUniformLocation(getProgram(), "ortogonalCenter");
        shiftLocation = GLES20.glGetUniformLocation(getProgram(), "shift");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored values once the locations exist.
        setArea(areaFrom, areaTo);
        setOrtogonalCenter(ortogonalCenter);
        setShift(shift);
    }

    /**
     * Band bounds in texture coordinates, areaFrom below areaTo.
     */
    public void setArea(final float areaFrom, final float areaTo) {
        this.areaFrom = areaFrom;
        this.areaTo = areaTo;
        setFloat(areaFromLocation, areaFrom);
        setFloat(areaToLocation, areaTo);
    }

    public void setOrtogonalCenter(final float ortogonalCenter) {
        this.ortogonalCenter = ortogonalCenter;
        setFloat(ortogonalCenterLocation, ortogonalCenter);
    }

    public void setShift(final float shift) {
        this.shift = shift;
        setFloat(shiftLocation, shift);
    }
}
