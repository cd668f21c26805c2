/*
 * Replacement for the support library's RenderScript (android.support.v8.renderscript, not
 * served; small working replacement, see RenderScript): a Gaussian blur of the input allocation
 * with the given radius, done in Java.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /** Radius in pixels, above 0 and up to 25. */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Blurs the input into output, which has the input's size. */
    public void forEach(Allocation output) {
        float[] kernel = kernel(radius);
        int[] columnsDone = new int[input.pixels.length];
        pass(input.pixels, columnsDone, input.width, input.height, 1, input.width, kernel);
        pass(columnsDone, output.pixels, input.height, input.width, input.width, 1, kernel);
    }

    /** Drops the input; nothing native is held. */
    public void destroy() {
        input = null;
    }

    /** Normalised Gaussian weights for offsets 0..ceil(radius), sigma growing with the radius. */
    private static float[] kernel(float radius) {
        int size = (int) Math.ceil(radius);
        float sigma = Math.max(radius / 2.5f, 0.5f);
        float[] weights = new float[size + 1];
        float sum = 0;
        for (int i = 0; i <= size; i++) {
            weights[i] = (float) Math.exp(-(i * i) / (2.0 * sigma * sigma));
            sum += i == 0 ? weights[i] : 2 * weights[i];
        }
        for (int i = 0; i <= size; i++) {
            weights[i] /= sum;
        }
        return weights;
    }

    /**
     * One 1-D pass over lines of the image: each line has length pixels step apart, and lines
     * start lineStep apart. Edges repeat the border pixel. Each 8-bit channel is weighed alone.
     */
    private static void pass(int[] src, int[] dst, int lines, int length, int lineStep, int step,
                             float[] kernel) {
        int size = kernel.length - 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                float c0 = 0, c1 = 0, c2 = 0, c3 = 0;
                for (int k = -size; k <= size; k++) {
                    int j = Math.min(Math.max(i + k, 0), length - 1);
                    int p = src[start + j * step];
                    float w = kernel[Math.abs(k)];
                    c0 += w * (p & 0xff);
                    c1 += w * ((p >> 8) & 0xff);
                    c2 += w * ((p >> 16) & 0xff);
                    c3 += w * ((p >>> 24) & 0xff);
                }
                dst[start + i * step] = Math.round(c0) | Math.round(c1) << 8 | Math.round(c2) << 16
                        | Math.round(c3) << 24;
            }
        }
    }
}
