/*
 * Replacement for the support library's RenderScript (android.support.v8.renderscript, not
 * served; small working replacement, see RenderScript): the pixel type, 4 unsigned bytes, the
 * only one used.
 */
package android.support.v8.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
