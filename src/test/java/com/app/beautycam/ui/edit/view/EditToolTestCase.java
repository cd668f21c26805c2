package com.app.beautycam.ui.edit.view;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.ui.edit.EditActivity;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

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

    /** Runs the main looper's clock forward, so that layout, animations and delayed posts run. */
    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The tool on top of the editor's centre view. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T tool(EditActivity editor) {
        return (T) editor.getCenterView().getChildAt(editor.getCenterView().getChildCount() - 1);
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A one-finger drag from (x1, y1) to (x2, y2) in a few steps. */
    protected static void drag(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    /** The pixel at (x, y) is near the colour (JPEG and filtering leave small differences). */
    protected static void assertColor(int expected, Bitmap bitmap, int x, int y) {
        int c = bitmap.getPixel(x, y);
        boolean near = Color.alpha(c) > 200 && Math.abs(Color.red(c) - Color.red(expected)) < 70
                && Math.abs(Color.green(c) - Color.green(expected)) < 70
                && Math.abs(Color.blue(c) - Color.blue(expected)) < 70;
        assertTrue(String.format("(%d,%d) is #%08x, not #%08x", x, y, c, expected), near);
    }

    /** A private field of the app's code, read where no accessor shows it. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // in a superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
