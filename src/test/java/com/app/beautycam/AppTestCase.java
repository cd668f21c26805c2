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
import android.provider.MediaStore;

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
import java.util.function.BooleanSupplier;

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
        HomeActivity home = startHome();
        home.findViewById(R.id.photo).performClick();
        ShadowActivity shadowHome = Shadows.shadowOf(home);
        ShadowActivity.IntentForResult capture = shadowHome.getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()), width, height);
        shadowHome.receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent edit = shadowHome.getNextStartedActivity();
        assertNotNull(edit);
        final EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        if (!idleUntil(() -> editor.getBitmap() != null, 10000)) {
            throw new AssertionError("the editor did not load the photo");
        }
        return editor;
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
