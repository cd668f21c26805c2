/*
 * Replacement for the support library's RenderScript (android.support.v8.renderscript, not
 * served; small working replacement, see RenderScript): a copy of a bitmap's pixels that a script
 * reads from or writes to. Pixels move through the bitmap's own buffer layout, one int of four
 * 8-bit channels each, whatever their order: the blur treats every channel alike.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

public class Allocation {
    final int width;
    final int height;
    final int[] pixels;

    private Allocation(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** An allocation of the bitmap's size holding a copy of its pixels (ARGB_8888). */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(bitmap.getWidth(), bitmap.getHeight());
        bitmap.copyPixelsToBuffer(IntBuffer.wrap(allocation.pixels));
        return allocation;
    }

    /** Writes the pixels into the bitmap, which must have the same size and config. */
    public void copyTo(Bitmap bitmap) {
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
    }

    /** The pixels are a plain array, so there is nothing to release. */
    public void destroy() {
    }
}
