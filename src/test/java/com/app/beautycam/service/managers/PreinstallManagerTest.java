/*
 * Checks the install of the filter pack bundled in the app's assets. Starting the home screen must
 * store the pack in SettingsApp, unpack its files into filter storage and broadcast PACK_BY. A
 * pack already stored under the same system name must stop both the unpacking and a second entry.
 */
package com.app.beautycam.service.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.storage.FilterStorage;
import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.utils.SettingsApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreinstallManagerTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsApp settings = new SettingsApp(app);

    @Test
    public void startInstallsTheAssetPack() {
        startHome();
        // Waits for both the stored pack and at least one PACK_BY broadcast.
        assertTrue(idleUntil(() -> !settings.getFilterPacks().isEmpty() && packBroadcasts() > 0, 10000));
        FilterPack pack = settings.getFilterPacks().get(0);
        assertEquals("1001", pack.getId());
        assertEquals("filters_pack_basic", pack.getSystemName());
        assertEquals(3, pack.getFilters().size());
        // Sizes in bytes of the unpacked asset files.
        assertEquals(211, FilterStorage.getFilterFile("preinstall_basic_cover.png", app).length());
        assertEquals(58, FilterStorage.getFilterFile("preinstall_basic_fade.acv", app).length());
    }

    /** A pack of that system name already stored: nothing is unpacked or added again. */
    @Test
    public void installedPackIsNotInstalledAgain() {
        // Reads the asset pack as the manager would install it, then renames it so the stored list
        // shows whether it was replaced.
        FilterPack installed = new PreinstallManager(app).readFiltersFromAssets().get(0);
        installed.setName("Basic, as installed");
        FilterPack other = new FilterPack();
        other.setId("101");
        List<FilterPack> packs = new ArrayList<>();
        packs.add(other);
        packs.add(installed);
        // The installed pack sits second, after an unrelated pack, so the match is not at index 0.
        settings.setFilterPacks(packs);

        new PreinstallManager(app).preinstallFiltersIfNeeded();
        // The wait's result is ignored; it only gives any broadcast up to 1000 ms to happen.
        idleUntil(() -> packBroadcasts() > 0, 1000);
        File cover = FilterStorage.getFilterFile("preinstall_basic_cover.png", app);
        assertFalse(cover.exists());
        assertEquals(2, settings.getFilterPacks().size());
        assertEquals("Basic, as installed", settings.getFilterPacks().get(1).getName());
    }

    /**
     * Counts the PACK_BY broadcasts the application has sent so far.
     */
    private int packBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.app.beautycam.ui.edit.PACK_BY".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }
}
