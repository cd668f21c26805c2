/*
 * Replacement for the support library's RenderScript (android.support.v8.renderscript, not
 * served; small working replacement): no compute runtime, the one intrinsic used
 * (ScriptIntrinsicBlur) runs in plain Java on the calling thread.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Nothing native is held, so there is nothing to release. */
    public void destroy() {
    }
}
