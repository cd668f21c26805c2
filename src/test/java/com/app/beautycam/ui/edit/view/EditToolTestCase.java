package com.app.beautycam.ui.edit.view;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.ui.edit.EditActivity;

import org.robolectric.annotation.GraphicsMode;

/** The editor tools' tests: the editor opened on the four-coloured photo, and the tool reached by its buttons. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditToolTestCase extends AppTestCase {

    /** Opens the editor on a 400 x 300 photo, clicks the given buttons in turn and lets layout and animations run. */
    protected static EditActivity openTool(int... buttons) {
        EditActivity editor = openEditorFromCamera(400, 300);
        for (int id : buttons) {
            editor.findViewById(id).performClick();
            idle(300);
        }
        return editor;
    }

    /** The tool on top of the editor's centre view. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T tool(EditActivity editor) {
        return (T) editor.getCenterView().getChildAt(editor.getCenterView().getChildCount() - 1);
    }

    /** The pixel at (x, y) is near the colour (JPEG and filtering leave small differences). */
    protected static void assertColor(int expected, Bitmap bitmap, int x, int y) {
        int c = bitmap.getPixel(x, y);
        boolean near = Color.alpha(c) > 200 && Math.abs(Color.red(c) - Color.red(expected)) < 70
                && Math.abs(Color.green(c) - Color.green(expected)) < 70
                && Math.abs(Color.blue(c) - Color.blue(expected)) < 70;
        assertTrue(String.format("(%d,%d) is #%08x, not #%08x", x, y, c, expected), near);
    }
}
