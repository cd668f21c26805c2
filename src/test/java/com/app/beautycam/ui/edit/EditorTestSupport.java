package com.app.beautycam.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.utils.view.PercentScroller;
import com.app.camlycore.R;

import org.robolectric.shadows.ShadowLooper;

/** Helpers of the editor's tests: the editor's panels and tools, a tone curve's points, colours. */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /** The editor's tool (the overlay it shows in its center), or null when it is not shown. */
    public static <T extends View> T overlay(EditActivity editor, Class<T> type) {
        ViewGroup center = editor.getCenterView();
        for (int i = 0; i < center.getChildCount(); i++) {
            if (type.isInstance(center.getChildAt(i))) {
                return type.cast(center.getChildAt(i));
            }
        }
        return null;
    }

    /** Opens a light tool as the user does: the sun button, then the tool's button in the sub-panel. */
    public static <T extends View> T openLightTool(EditActivity editor, int toolId, Class<T> type) {
        editor.findViewById(R.id.tool_sun).performClick();
        editor.findViewById(toolId).performClick();
        return overlay(editor, type);
    }

    /** Drags the ruler to about the given fraction (the scroller reports the exact one). */
    public static double slide(PercentScroller scroller, double percent) {
        ShadowLooper.idleMainLooper();
        View ruler = scroller.getChildAt(0);
        scroller.scrollTo((int) Math.round(percent * (ruler.getWidth() - scroller.getWidth())), 0);
        ShadowLooper.idleMainLooper();
        return scroller.getPercent();
    }

    /** The control points (x, y pairs) of a tone curve filter's channel, e.g. "mRedControlPoints". */
    public static void assertPoints(Object curve, String channel, float... xy) {
        PointF[] points = AppTestCase.field(curve, channel);
        assertEquals(channel, xy.length / 2, points.length);
        for (int i = 0; i < points.length; i++) {
            assertEquals(channel, xy[2 * i], points[i].x, 1e-3f);
            assertEquals(channel, xy[2 * i + 1], points[i].y, 1e-3f);
        }
    }

    /** The pixel at (x, y) is near opaque and within 40, summed over its channels, of the expected colour. */
    public static void assertColor(int expected, Bitmap bitmap, int x, int y) {
        int actual = bitmap.getPixel(x, y);
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("(%d,%d) expected %06X, was %08X", x, y, expected & 0xFFFFFF, actual),
                Color.alpha(actual) > 200 && distance < 40);
    }
}
