/*
 * Drives the home screen's gallery and shop buttons under Robolectric. With a fake gallery app
 * registered for the image pick intent, a gallery click starts a pick for a result, and a returned
 * file URI opens the editor with that file's path. With no app registered, the click only shows
 * the not-found toast and starts nothing, and the shop button still starts the shop screen.
 */
package com.app.beautycam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.shop.ShopActivity;
import com.app.camlycore.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class HomeButtonsTest extends AppTestCase {

    @Test
    public void galleryPickOpensTheEditorOnThePickedPhoto() {
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        HomeActivity home = startHome();
        // Registered for this exact pick intent before the click, so the home screen finds a
        // picker; the second test skips this and takes the toast path.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(pick, gallery);

        home.findViewById(R.id.gallery).performClick();
        ShadowActivity shadowHome = shadowOf(home);
        ShadowActivity.IntentForResult request = shadowHome.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        File photo = new File(home.getCacheDir(), "picked.jpg");
        // A real 40 x 30 picture is written so the returned URI points at a readable file.
        writePicture(photo, 40, 30);
        shadowHome.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent edit = shadowHome.getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the picked file's absolute path, not the content URI.
        assertEquals(photo.getAbsolutePath(), edit.getStringExtra("KEY_URL"));
    }

    /** No picker app: a toast says so, and the home screen's buttons still answer. */
    @Test
    public void galleryWithoutPickerAppToastsAndLeavesTheButtonsWorking() {
        HomeActivity home = startHome();
        home.findViewById(R.id.gallery).performClick();
        assertEquals(home.getString(R.string.home_gallery_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.shop).performClick();
        Intent shop = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
    }
}
