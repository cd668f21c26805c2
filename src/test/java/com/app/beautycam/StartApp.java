package com.app.beautycam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.beautycam.ui.HomeActivity;
import com.app.beautycam.utils.SettingsApp;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`): starts the API server stand-in, then the app as
 * Android does (BaseApplication and the launcher HomeActivity from the manifest, Robolectric as the host), lets
 * the start-up requests complete, prints what the home screen shows and saves it to target/home-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        final HomeActivity home = startHome();
        idleUntil(() -> new SettingsApp(home).getConfig() != null
                && new SettingsApp(home).getUpgradeBannerModel() != null, 15000);
        System.out.println("== requests the start sent to the server ==");
        for (ApiServer.Received received : ApiServer.received()) {
            System.out.println(received.method + " " + received.path);
        }
        System.out.println("== the home screen ==");
        View root = home.getWindow().getDecorView();
        print(root, "");
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
