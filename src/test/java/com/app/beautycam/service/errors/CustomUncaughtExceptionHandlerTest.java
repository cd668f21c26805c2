package com.app.beautycam.service.errors;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.utils.SettingsApp;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CustomUncaughtExceptionHandlerTest extends AppTestCase {

    /** A crash is counted; after one, the next start no longer offers the rating. */
    @Test
    public void crashIsCountedAndTheNextStartSkipsTheRater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the crash reporter that the counter hands on to would end this process
        ACRA.getErrorReporter().setEnabled(false);
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash");
            });
            crashing.start();
            crashing.join();
        } finally {
            ACRA.getErrorReporter().setEnabled(true);
        }
        assertEquals(1, new SettingsApp(app).getCrashesCount());

        startHome();
        assertEquals(0, app.getSharedPreferences("apprater", Context.MODE_PRIVATE).getInt("launch_count", 0));
    }
}
