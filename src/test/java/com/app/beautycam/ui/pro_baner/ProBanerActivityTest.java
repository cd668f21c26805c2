/*
 * Robolectric test of the promoted-app banner. It stores a promo config parsed by Gson, starts the
 * banner, and checks that one view per image URL appears, that install opens the store page of the
 * listed package, and that the banner then finishes.
 */
package com.app.beautycam.ui.pro_baner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.utils.SettingsApp;
import com.app.camlycore.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ProBanerActivityTest extends AppTestCase {

    /** The banner of the server's promoted app shows its images; install opens the app's store page. */
    @Test
    public void bannerShowsTheImagesAndInstallOpensTheStorePage() {
        // The config is written before the activity is built, so the banner can find it during
        // setup.
        new SettingsApp(RuntimeEnvironment.getApplication()).setLayapp(new Gson().fromJson(
                "{\"enable\":true,\"showBanner\":true,\"packages\":[\"com.example.collage\"],"
                        + "\"images\":[\"http://localhost/a.png\",\"http://localhost/b.png\"]}", ProBannerData.class));
        ProBanerActivity banner = Robolectric.buildActivity(ProBanerActivity.class).setup().get();
        // Two image URLs in the config give two children.
        assertEquals(2, ((ViewGroup) banner.findViewById(R.id.images)).getChildCount());
        banner.findViewById(R.id.install).performClick();
        assertEquals("market://details?id=com.example.collage", shadowOf(banner).getNextStartedActivity().getDataString());
        // The banner finishes once it has sent the user to the store page.
        assertTrue(banner.isFinishing());
    }
}
