/*
 * Stand-in for gpuimage-library's GPUImage renderer (plain stand-in; the build leaves the
 * library's GPUImage and its nested classes out). GPUImage renders through OpenGL ES and EGL,
 * which the JVM host (Robolectric) lacks, so this one renders nothing: it keeps the image and the
 * filter it is given, a request to render asks the kept GLSurfaceView to redraw, and the
 * "filtered" bitmap is a copy of the image. Also the fork's getBitmapSrc(), getFilter() and
 * needsGalaxyYHack(). The library's filter classes are used as they are.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class GPUImage {

    public enum ScaleType {CENTER_INSIDE}

    private GLSurfaceView glSurfaceView;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap currentBitmap;

    public GPUImage(Context context) {
    }

    /** False: no device here needs the Galaxy Y read-back from the screen. */
    public static boolean needsGalaxyYHack() {
        return false;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        requestRender();
    }

    public void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.postInvalidate();
        }
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setImage(Bitmap bitmap) {
        currentBitmap = bitmap;
        requestRender();
    }

    /** The bitmap last given to setImage, null after deleteImage. */
    public Bitmap getBitmapSrc() {
        return currentBitmap;
    }

    public void deleteImage() {
        currentBitmap = null;
        requestRender();
    }

    /** Nothing is drawn here, so there is nothing to scale. */
    public void setScaleType(ScaleType scaleType) {
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(currentBitmap);
    }

    /** A new mutable ARGB_8888 copy of the bitmap: nothing is drawn, so the filter leaves it as it is. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
