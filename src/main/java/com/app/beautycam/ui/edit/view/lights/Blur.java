package com.app.beautycam.ui.edit.view.lights;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Blur on the CPU. Each pass averages a (2 * radius + 1) wide window along the rows and then along
 * the columns; three passes come close to a gaussian of the same radius. Edge pixels repeat past
 * the border.
 */
public class Blur {

    /**
     * Radius used by BlurTask, in pixels of the half-size copy.
     */
    private static final int TASK_RADIUS = 10;

    private static final int PASSES = 3;

    /**
     * Returns a new blurred bitmap of the same size, or null when the input is missing or recycled
     * or memory runs out. The input is left untouched. A radius below 1 returns a plain copy.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        try {
            return blurCopy(bitmap, radius);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap blurCopy(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius >= 1) {
            int[] transposed = new int[pixels.length];
            for (int pass = 0; pass < PASSES; pass++) {
                // Rows of the image, then rows of the transposed image, which are its columns.
                blurRowsTransposed(pixels, transposed, width, height, radius);
                blurRowsTransposed(transposed, pixels, height, width, radius);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each row of src (width x height) over the window with a running sum and writes the
     * result transposed into dst (height x width). Example: radius 1 turns the row 0, 30, 90 into
     * 10, 40, 70 (the ends count their edge pixel twice).
     */
    private static void blurRowsTransposed(int[] src, int[] dst, int width, int height, int radius) {
        int window = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int pixel = src[row + Math.min(Math.max(i, 0), width - 1)];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
            }
            for (int x = 0; x < width; x++) {
                dst[x * height + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int out = src[row + Math.max(x - radius, 0)];
                int in = src[row + Math.min(x + radius + 1, width - 1)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /**
     * Blurs params[0] in the background and returns the result at half its size (callers draw it
     * scaled by 2). Running out of memory is thrown to the caller, which may retry smaller.
     */
    public static class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            Bitmap source = params[0];
            Bitmap half = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 2),
                    Math.max(1, source.getHeight() / 2), true);
            Bitmap blurred = blurCopy(half, TASK_RADIUS);
            if (half != source) {
                half.recycle();
            }
            return blurred;
        }
    }
}
