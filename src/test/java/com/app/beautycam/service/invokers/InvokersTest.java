/*
 * Checks the tracking requests the app sends, by searching what the shared API server recorded.
 * The launch's actions.track request is awaited first, then a purchase report sent through
 * Utils.googleItemSend is matched by its oid. Last, with the network gone, a report sent while the
 * old-purchases flag is set must leave that flag cleared.
 */
package com.app.beautycam.service.invokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

public class InvokersTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The launch actions and a purchase reach the server with their fields; a failed purchase report is sent again later. */
    @Test
    public void trackingPostsReachTheServer() {
        assertTrue(idleUntil(() -> find("/api/actions.track", null) != null, 10000));
        // The "actions" parameter holds JSON text whose "actions" array lists objects with a name
        // and a value.
        JsonElement actions = JsonParser.parseString(find("/api/actions.track", null).params.get("actions"));
        List<String> names = new ArrayList<>();
        for (JsonElement action : actions.getAsJsonObject().getAsJsonArray("actions")) {
            names.add(action.getAsJsonObject().get("name").getAsString());
            // Each reported action value must be at most 1.
            assertTrue(action.getAsJsonObject().get("value").getAsInt() <= 1);
        }
        assertTrue(names.toString(), names.contains("sdcard") && names.contains("apponsdcard"));

        Utils.googleItemSend(app, "GPA.1234-5678", "Warm", "filters_pack_warm", "filter", 0.99, 1L, "USD");
        assertTrue(idleUntil(() -> find("/api/order.track", "GPA.1234-5678") != null, 10000));
        assertEquals("filters_pack_warm", find("/api/order.track", "GPA.1234-5678").params.get("sku"));

        SettingsApp settings = new SettingsApp(app);
        settings.setOldPurchasesSendToServer(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Utils.googleItemSend(app, "GPA.9", "Warm", "filters_pack_warm", "filter", 0.99, 1L, "USD");
        // The failed send must clear the flag within 10000 ms, which marks the purchase report as
        // still to be sent.
        assertTrue(idleUntil(() -> !settings.isOldPurchasesSendToServer(), 10000));
    }

    private static ApiServer.Received find(String path, String oid) {
        for (ApiServer.Received received : ApiServer.received()) {
            // A null oid matches any request on the path; otherwise the request's "oid" parameter
            // must equal it. The first match in recorded order is returned, or null if none.
            if (received.path.equals(path) && (oid == null || oid.equals(received.params.get("oid")))) {
                return received;
            }
        }
        return null;
    }
}
