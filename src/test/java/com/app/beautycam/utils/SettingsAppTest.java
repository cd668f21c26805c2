/*
 * Checks that a free-unlock config does not turn off ads unless its signature is valid: each
 * config is set in turn, and both the free flag and the launch ad are checked after each one.
 */
package com.app.beautycam.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.service.managers.ads.AdsManagerFactory;
import com.app.beautycam.service.model.Config;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsAppTest extends AppTestCase {

    /** A free config whose signature is not this device's, or that has none, unlocks nothing: ads stay. */
    @Test
    public void forgedOrUnsignedFreeConfigUnlocksNothing() {
        Application app = RuntimeEnvironment.getApplication();
        new SettingsUID(app).createDeviceId();
        SettingsApp settings = new SettingsApp(app);
        // A launch placement with one network is set, so the factory has a launch ad to build
        // while ads stay on.
        settings.setAdPlacements(new Gson().fromJson(
                "{\"launch\":{\"type\":\"instant\",\"networks\":[{\"ident\":\"fb\",\"order\":1}]}}", Config.AdPlacements.class));
        // The first config has a 32-character hex signature, and the second has no sig field.
        for (String json : new String[]{"{\"sig\":\"0123456789abcdef0123456789abcdef\",\"status\":true}", "{\"status\":true}"}) {
            settings.setFrConfig(new Gson().fromJson(json, Config.FreeConfig.class));
            // The JSON is the assertion message, so a failure shows which config unlocked.
            assertFalse(json, settings.isAllFree());
            assertNotNull(json, new AdsManagerFactory().createFroLaunch(app));
        }
    }
}
