/*
 * Drives the shift-channels and finger tools, whose live filter list grows by a pass-through and
 * effect pair for each drag that is kept. The list is read by reflection and watched for size,
 * order and kept instances as taps, drags, undo, redo, mode switches and Apply happen. Apply
 * renders the stack asynchronously, so the test idles before reading the editor's bitmap.
 */
package com.app.beautycam.ui.edit.view.rotate;

import static com.app.beautycam.ui.edit.EditorTestSupport.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.EditToolTestCase;
import com.app.beautycam.utils.gpufilters.GPUImageAnaglifDistortionRightlFilter;
import com.app.beautycam.utils.gpufilters.GPUImageAnaglifDistortionTopFilter;
import com.app.beautycam.utils.gpufilters.GPUImageElipsFilter;
import com.app.camlycore.R;

import org.junit.Test;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/** Shift channels (ElipseViewFragment) and Finger (FingerViewFragment) driving the DistortionControllers. */
public class DistortionControllerTest extends EditToolTestCase {

    /**
     * A drag keeps its (pass-through, effect) pair and a fresh live pair follows; a tap keeps nothing;
     * undo drops the kept pair, redo restores it; another mode replaces only the live filter; apply
     * hands the rendered bitmap to the editor.
     */
    @Test
    public void shiftChannelsKeepsDragsWithUndoAndRedo() {
        EditActivity editor = openTool(R.id.tool_rotate, R.id.tool_shift_channels);
        ElipseViewFragment tool = overlay(editor, ElipseViewFragment.class);
        List<GPUImageFilter> filters = field(tool, "filters");
        View gl = tool.glSurfaceView, undo = tool.findViewById(R.id.clearDistortion),
                redo = tool.findViewById(R.id.redoDistortion);
        float w = gl.getWidth(), h = gl.getHeight();
        assertTrue(w > 0 && h > 0);
        // The tool starts with one live pair and nothing kept.
        assertEquals(2, filters.size());

        // A tap with no movement keeps no pair, so undo stays disabled.
        touch(gl, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        touch(gl, MotionEvent.ACTION_UP, w / 2, h / 2);
        assertEquals(2, filters.size());
        assertFalse(undo.isEnabled());

        // A drag over 0.3 of the width keeps its pair at indexes 0 and 1, with shift -0.3 * 0.2 =
        // -0.06, and a fresh live pair follows at 2 and 3.
        drag(gl, w * 0.3f, h / 2, w * 0.6f, h / 2);
        assertEquals(4, filters.size());
        GPUImageFilter kept = filters.get(1);
        assertSame(GPUImageAnaglifDistortionRightlFilter.class, kept.getClass());
        assertEquals(-0.3f * 0.2f, AppTestCase.<Float>field(kept, "shift"), 1e-3);
        assertSame(GPUImageAnaglifDistortionRightlFilter.class, filters.get(3).getClass());
        assertTrue(undo.isEnabled());

        // Undo removes the kept pair and redo puts the same filter instance back.
        undo.performClick();
        assertEquals(2, filters.size());
        assertFalse(filters.contains(kept));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertEquals(4, filters.size());
        assertSame(kept, filters.get(1));
        assertFalse(redo.isEnabled());

        // The vertical drag keeps a second pair whose effect, now at index 3, shifts from the top.
        drag(gl, w / 2, h * 0.2f, w / 2, h * 0.7f);
        assertSame(GPUImageAnaglifDistortionTopFilter.class, filters.get(3).getClass());

        View warp = tool.findViewById(R.id.elipseDistortion);
        warp.performClick();
        assertTrue(warp.isSelected());
        assertFalse(tool.findViewById(R.id.lineAnaglifDistortion).isSelected());
        // Six filters remain after switching mode: the two kept pairs stay, and only the live
        // effect at index 5 becomes the ellipse filter.
        assertEquals(6, filters.size());
        assertSame(kept, filters.get(1));
        assertSame(GPUImageElipsFilter.class, filters.get(5).getClass());

        Bitmap before = editor.getBitmap();
        tool.findViewById(R.id.tool_applay).performClick();
        // Rendering on Apply runs asynchronously, hence the 600 ms idle.
        idle(600);
        assertNotSame(before, editor.getBitmap());
        assertEquals(400, editor.getBitmap().getWidth());
        assertEquals(-1, editor.getCenterView().indexOfChild(tool));
    }

    /** Finger starts in the warp mode, with its button lit; a drag keeps an ellipse push. */
    @Test
    public void fingerWarpsAlongTheDrag() {
        EditActivity editor = openTool(R.id.tool_rotate, R.id.tool_finger);
        FingerViewFragment tool = overlay(editor, FingerViewFragment.class);
        // Finger opens with warp mode lit and line mode off.
        assertTrue(tool.findViewById(R.id.elipseDistortion).isSelected());
        assertFalse(tool.findViewById(R.id.lineAnaglifDistortion).isSelected());
        List<GPUImageFilter> filters = field(tool, "filters");
        View gl = tool.glSurfaceView;
        // A short horizontal drag keeps an ellipse push at index 1 and leaves a live pair after
        // it.
        drag(gl, gl.getWidth() * 0.4f, gl.getHeight() * 0.5f, gl.getWidth() * 0.5f, gl.getHeight() * 0.5f);
        assertEquals(4, filters.size());
        assertSame(GPUImageElipsFilter.class, filters.get(1).getClass());

        Bitmap before = editor.getBitmap();
        tool.findViewById(R.id.tool_applay).performClick();
        idle(600);
        assertNotSame(before, editor.getBitmap());
        assertEquals(-1, editor.getCenterView().indexOfChild(tool));
    }
}
