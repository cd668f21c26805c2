/*
 * Starts the home screen against the test server, waits up to ten seconds for its config to be
 * stored, then checks that the info, photo, gallery and shop buttons are visible.
 */
package com.app.beautycam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.utils.SettingsApp;
import com.app.camlycore.R;

import org.junit.Test;

public class HomeActivityTest extends AppTestCase {

    @Test
    public void startShowsHomeAndStoresServerConfig() {
        final HomeActivity home = startHome();
        assertTrue(idleUntil(() -> new SettingsApp(home).getConfig() != null, 10000));
        for (int id : new int[]{R.id.info, R.id.photo, R.id.gallery, R.id.shop}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }
}
