/*
 * Robolectric test of the about screen. It taps the home screen's info button, builds the screen
 * from the recorded intent and checks the version text. It then presses each button in turn and
 * reads each started intent from the screen's shadow in order. The mail button must wrap a send
 * intent in a chooser, with a subject ending in the version, the stored device id and the app
 * label. The rate, web and Instagram buttons each open their address, and close finishes the
 * screen.
 */
package com.app.beautycam.ui.shop.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.ui.HomeActivity;
import com.app.beautycam.utils.SettingsApp;
import com.app.camlycore.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class AboutActivityTest extends AppTestCase {

    @Test
    public void infoOpensAboutWhoseButtonsStartTheirIntents() {
        HomeActivity home = startHome();
        home.findViewById(R.id.info).performClick();
        // Robolectric records the start instead of performing it, so AboutActivity is built from
        // this intent.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals("Version 1.8.9", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // getNextStartedActivity removes the intent it returns, so each button below is matched
        // with its own intent.
        ShadowActivity shadow = shadowOf(about);

        about.findViewById(R.id.mail).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The device id is read from settings, so the subject check does not depend on its value.
        String deviceId = new SettingsApp(about).getDeviceId();
        // The subject is also the assertion message, so a mismatch prints the actual subject.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT),
                mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(", 1.8.9, " + deviceId + ", PhotoEditor]"));

        about.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=com.camperfect.hunicam", shadow.getNextStartedActivity().getDataString());
        about.findViewById(R.id.web).performClick();
        assertEquals("https://www.example.com", shadow.getNextStartedActivity().getDataString());
        about.findViewById(R.id.instagram).performClick();
        Intent instagram = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instagram.getAction());
        assertEquals("http://instagram.com/example_app", instagram.getDataString());

        about.findViewById(R.id.close).performClick();
        assertTrue(about.isFinishing());
    }
}
