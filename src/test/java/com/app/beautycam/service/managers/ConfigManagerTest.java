/*
 * Checks that ConfigManager.updateConfig fetches /api/config.get, stores the reply's parts in
 * SettingsApp and broadcasts to the screens. The first test starts from clean settings and reads
 * back each stored part, the request's uid header and time parameter, the broadcasts, and the
 * shop's not-viewed count. The second seeds a config with a later shop date, a push config and
 * counters, then checks which stored values survive the update and which follow the server.
 */
package com.app.beautycam.service.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.service.model.Config;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.SettingsUID;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

public class ConfigManagerTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsApp settings = new SettingsApp(app);

    @Test
    public void updateConfigStoresTheServerConfigAndTellsTheScreens() {
        // The device id created here must be the one the request carries in its uid header.
        String deviceId = new SettingsUID(app).createDeviceId();
        ConfigManager manager = new ConfigManager(app);
        manager.updateConfig();
        assertTrue(idleUntil(() -> settings.getConfig() != null, 10000));

        ApiServer.Received request = last("/api/config.get");
        assertEquals(deviceId, request.headers.get("uid"));
        long t = Long.parseLong(request.params.get("t"));
        // t is in seconds since the epoch and must lie within 60 s of the test clock; a t five
        // seconds behind passes.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - t) < 60);

        // The shop date comes from the server's config, since nothing was stored before.
        assertEquals(1709251200L, (long) settings.getConfig().getShopUpdates().getDate());
        assertEquals("instant", settings.getAdPlacements().getLaunch().getType());
        assertEquals("admob", settings.getAdPlacements().getLaunch().getNetworks().get(0).getIdent());
        assertEquals("stickers_baby", settings.getAfterProducts().get(0).getSystemName());
        assertTrue(settings.getGmvDisabled());
        assertEquals("All filter packs in one bundle: have a look!", settings.getPushConfig().getMessage());
        // the server never signs an unlock, so nothing is unlocked
        assertFalse(settings.isAllFree());
        assertFalse(settings.isProductsFree());
        assertFalse(settings.isNoAds());

        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.toString(), actions.contains("com.app.beautycam.ui.edit.EVENT_UPDATE_PRO_BUTTON"));
        assertTrue(actions.toString(), actions.contains("com.app.beautycam.ui.edit.PACK_BY"));

        // the shop's "new" badge counts the listed products until each is viewed
        assertEquals(1, manager.getNotViewedCount());
        manager.setViewed("filters_pack_mono");
        assertEquals(0, manager.getNotViewedCount());
    }

    /** A stored config with a later shop date stays; the other fields follow the server; a new push id resets its count. */
    @Test
    public void olderShopDateKeepsTheStoredConfigWhileTheRestIsApplied() {
        settings.setConfig(new Gson().fromJson(
                "{\"shopUpdates\":{\"date\":9999999999,\"products\":[\"a\",\"b\"]}}", Config.class));
        settings.setPushConfig(new Gson().fromJson("{\"id\":0,\"message\":\"old\",\"type\":2}", Config.PushConfig.class));
        settings.setSchedulePushShowsCount(5);
        settings.setOnlyPro(true);

        new ConfigManager(app).updateConfig();
        // The config is already set, so the test waits for the ad placements, which only the
        // update writes.
        assertTrue(idleUntil(() -> settings.getAdPlacements() != null, 10000));
        assertEquals(9999999999L, (long) settings.getConfig().getShopUpdates().getDate());
        // Both seeded products count, as neither has been viewed.
        assertEquals(2, new ConfigManager(app).getNotViewedCount());
        assertFalse(settings.getOnlyPro());
        // The seeded push id 0 gives way to the server's 1, and that change resets the shows count
        // from 5 to 0.
        assertEquals(1, settings.getPushConfig().getIdValue());
        assertEquals(0, settings.getSchedulePushShowsCount());
    }

    private static ApiServer.Received last(String path) {
        // Keeps overwriting on each match, so the most recent request on the path is returned, or
        // null if none.
        ApiServer.Received found = null;
        for (ApiServer.Received received : ApiServer.received()) {
            if (received.path.equals(path)) {
                found = received;
            }
        }
        return found;
    }
}
