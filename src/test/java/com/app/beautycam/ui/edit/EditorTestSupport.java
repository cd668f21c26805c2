package com.app.beautycam.ui.edit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.ui.HomeActivity;
import com.app.beautycam.utils.view.PercentScroller;
import com.app.camlycore.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Consumer;

/** Helpers of the editor's tests: a camera that writes what the test asks, the editor's panels, private state. */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /** AppTestCase.openEditorFromCamera, with the camera's file written by the test (or not at all); no wait. */
    public static EditActivity takePhoto(Consumer<File> camera) {
        HomeActivity home = AppTestCase.startHome();
        home.findViewById(R.id.photo).performClick();
        ShadowActivity shadowHome = Shadows.shadowOf(home);
        ShadowActivity.IntentForResult capture = shadowHome.getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        camera.accept(new File(output.getPath()));
        shadowHome.receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent edit = shadowHome.getNextStartedActivity();
        return Robolectric.buildActivity(EditActivity.class, edit).setup().get();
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
        PointF[] points = (PointF[]) field(curve, channel);
        assertEquals(channel, xy.length / 2, points.length);
        for (int i = 0; i < points.length; i++) {
            assertEquals(channel, xy[2 * i], points[i].x, 1e-3f);
            assertEquals(channel, xy[2 * i + 1], points[i].y, 1e-3f);
        }
    }

    /** A private field's value (library filters keep their values private). */
    public static Object field(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // the superclass's
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + object.getClass());
    }
}
