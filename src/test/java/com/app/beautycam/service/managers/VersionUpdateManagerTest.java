/*
 * Checks the version and news checks run at start against the shared API server. With the stock
 * server data the app is current, so a news page newer than the stored id opens in WebActivity;
 * the news check alone is then probed for its first-run and already-seen cases. A copy of the
 * server data with a higher version makes the start show the update dialog instead, whose positive
 * button opens the store page and leaves the news unchecked. newsRequests counts /api/news.get
 * calls so tests compare counts before and after.
 */
package com.app.beautycam.service.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.ui.HomeActivity;
import com.app.beautycam.ui.shop.about.WebActivity;
import com.app.beautycam.utils.SettingsApp;
import com.app.camlycore.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import apiserver.ApiServer;

/** The start's version check, and the news check that follows it when the app is up to date. */
public class VersionUpdateManagerTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsApp settings = new SettingsApp(app);

    @Test
    public void newerNewsOpensInTheWebScreen() {
        // Stored id 0, so the server's news id 1 counts as newer.
        settings.setNewsId(0);
        HomeActivity home = startHome();
        assertTrue(idleUntil(() -> settings.getNewsId() == 1, 10000));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("KEY_URL");
        // The port in the URL follows the server's configured port, hence the \d+.
        assertTrue(url, url.matches("http://localhost:\\d+/files/pages/news.html"));

        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
        page.findViewById(R.id.close).performClick();
        assertTrue(page.isFinishing());
    }

    /** The first check only marks the news as seen from now on; news the app has seen does not open again. */
    @Test
    public void newsOpensOnlyWhenTheServerIdIsNewer() {
        int asked = newsRequests();
        // With the stored id at 0 this check sends no request and leaves the id at 0.
        new NewsManager().checkNews(app);
        assertEquals(0, settings.getNewsId());
        assertEquals(asked, newsRequests());

        settings.setNewsId(1);
        new NewsManager().checkNews(app);
        assertTrue(idleUntil(() -> newsRequests() > asked, 10000));
        // The condition never holds, so this only waits 500 ms for any activity start to appear.
        idleUntil(() -> false, 500);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The server's id 1 is not newer than the stored 1, so nothing opens and the id stays.
        assertEquals(1, settings.getNewsId());
    }

    @Test
    public void newerServerVersionOffersTheUpdate() throws Exception {
        Path data = Files.createTempDirectory("server-data");
        // Copies every file under the default data directory into a temporary one, keeping
        // relative paths, so version.json changes without touching the stock data. Files.walk
        // lists a directory before its contents, so createDirectories runs before any copy into
        // it.
        try (Stream<Path> files = Files.walk(Paths.get(ApiServer.DEFAULT_DATA))) {
            for (Path file : files.collect(Collectors.toList())) {
                Path copy = data.resolve(Paths.get(ApiServer.DEFAULT_DATA).relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        // Overwrites the copied version.json with 1.10.0, which the test expects to be newer than
        // the app's version.
        Files.write(data.resolve("version.json"), "{\"version\":\"1.10.0\"}".getBytes("UTF-8"));
        // Restarts the API server on the same port, serving the copy; the finally block puts back
        // the default data.
        ApiServer.start(Integer.getInteger("apiserver.port", ApiServer.DEFAULT_PORT), data);
        try {
            settings.setNewsId(0);
            int asked = newsRequests();
            HomeActivity home = startHome();
            assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(home.getString(huhu.cat.meo.R.id.split_action_bar), shadowOf(dialog).getTitle().toString());
            // Showing the dialog stores the time it was shown under this key.
            assertTrue(settings.getLong("KEY_LAST_TIME_OF_SHOW_VERSION_UPDATE_DIALOG", 0) > 0);

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the click's main-thread work before the started activity is read.
            ShadowLooper.idleMainLooper();
            Intent market = shadowOf(home).getNextStartedActivity();
            assertNotNull(market);
            assertEquals("market://details?id=com.camperfect.hunicam", market.getDataString());
            // the update offer takes the place of the news
            assertEquals(0, settings.getNewsId());
            assertEquals(asked, newsRequests());
        } finally {
            ApiServer.start();
        }
    }

    private static int newsRequests() {
        // Counts every recorded /api/news.get request, in any order.
        int count = 0;
        for (ApiServer.Received received : ApiServer.received()) {
            if (received.path.equals("/api/news.get")) {
                count++;
            }
        }
        return count;
    }
}
