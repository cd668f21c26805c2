package com.app.beautycam;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.app.beautycam.ui.HomeActivity;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.camlycore.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import apiserver.ApiServer;

/**
 * Base of the app's tests: the API server stand-in runs while a test class runs (started before Robolectric
 * creates the application, as the server is up before the app on a device), and the app is started as Android
 * does (launcher, editor from the camera).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** Runs the main looper, giving background threads time, until the condition holds or time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The device's media provider, which Robolectric lacks: with targetSdk below 30, starting the camera with a
     * file:// output asks it to scan the file (MediaStore.scanFile); it answers with the file's own Uri.
     */
    public static final class MediaScanProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static HomeActivity startHome() {
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Takes a photo from the home screen (the camera writes a w x h picture) and opens the editor on it. */
    public static EditActivity openEditorFromCamera(int width, int height) {
        final EditActivity editor = takePhoto(file -> writePicture(file, width, height));
        if (!idleUntil(() -> editor.getBitmap() != null, 10000)) {
            throw new AssertionError("the editor did not load the photo");
        }
        return editor;
    }

    /** Takes a photo from the home screen, the camera's file written by the test (or not at all); no wait. */
    public static EditActivity takePhoto(Consumer<File> camera) {
        HomeActivity home = startHome();
        home.findViewById(R.id.photo).performClick();
        ShadowActivity shadowHome = Shadows.shadowOf(home);
        ShadowActivity.IntentForResult capture = shadowHome.getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        camera.accept(new File(output.getPath()));
        shadowHome.receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent edit = shadowHome.getNextStartedActivity();
        assertNotNull(edit);
        return Robolectric.buildActivity(EditActivity.class, edit).setup().get();
    }

    /** Runs the main looper's clock forward, so that layout, animations and delayed posts run. */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Sends the view one touch event at the clock's time. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(view, now, now, action, x, y);
    }

    private static void touch(View view, long downTime, long eventTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A one-finger drag from (x1, y1) to (x2, y2) in four moves, all at the clock's time. */
    public static void drag(View view, float x1, float y1, float x2, float y2) {
        drag(view, x1, y1, x2, y2, 0);
    }

    /** The same drag with stepMs between its events (the lift a step after the last move). */
    public static void drag(View view, float x1, float y1, float x2, float y2, long stepMs) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, down, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 4; i++) {
            touch(view, down, down + stepMs * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        }
        touch(view, down, down + stepMs * 5, MotionEvent.ACTION_UP, x2, y2);
    }

    /** A private field of the app's or a library's code, read where no accessor shows it. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // in a superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + owner.getClass());
    }

    /** A JPEG with four coloured quarters, so that crops, flips and rotations show. */
    public static void writePicture(File file, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            int left = (i % 2) * width / 2;
            int top = (i / 2) * height / 2;
            canvas.drawRect(left, top, left + width / 2, top + height / 2, paint);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
