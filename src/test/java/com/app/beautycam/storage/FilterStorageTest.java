/*
 * Builds filter-pack zip archives on the fly and installs them into the app's filter storage. An
 * offer naming product 101 is stored first; the archive holding packs 101 and 102 then installs
 * only 101, with a '#' added to its ribbon colour, marked free and not a try pack, while 102 stays
 * absent. A second archive with a "../" entry makes install return false, and no escaped file
 * appears beside the filter folder.
 */
package com.app.beautycam.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.service.model.UpgradeBannerModel;
import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.utils.SettingsApp;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FilterStorageTest extends AppTestCase {

    /**
     * Pack JSON template: %s takes the pack name; the ribbon colours carry no '#', which the
     * stored pack gains.
     */
    private static final String PACK = "{\"name\":\"%s\",\"coverUrl\":\"c.png\",\"ribbonColor\":\"E68C32\",\"ribbonCornersColor\":\"A85E1C\","
            + "\"filters\":[{\"name\":\"Sunny\",\"effects\":[{\"type\":\"brightness\",\"value\":0.2}]}]}";

    /** The all-packs archive grants only the packs the stored offer names, and no entry may leave the folder. */
    @Test
    public void allPacksInstallGrantsOnlyTheOffersPacksAndRefusesEscapingEntries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only product 101 is in the offer, so of the archive's two packs only pack.101.json may
        // be granted.
        new SettingsApp(context).setUpgradeBannerModel(new Gson().fromJson(
                "{\"products\":[{\"id\":101,\"type\":\"filter\",\"system_name\":\"filters_pack_warm\"}]}", UpgradeBannerModel.class));

        // Arguments after the name alternate entry name and content; c.png matches the template's
        // coverUrl.
        File zip = zip("all.zip", "pack.101.json", String.format(PACK, "Warm"), "pack.102.json", String.format(PACK, "Cool"), "c.png", "png");
        assertTrue(new FilterStorage().install(Uri.fromFile(zip), null));
        FilterPack warm = FilterStorage.isFilterExist("101", context);
        assertEquals("filters_pack_warm", warm.getSystemName());
        assertEquals("#E68C32", warm.getRibbonColor());
        assertTrue(warm.isFree() && !warm.isTryPack());
        assertEquals("Sunny", warm.getFilters().get(0).getName());
        assertNull(FilterStorage.isFilterExist("102", context));

        File escaping = zip("bad.zip", "pack.101.json", String.format(PACK, "Warm"), "../escaped.txt", "x");
        assertFalse(new FilterStorage().install(Uri.fromFile(escaping), null));
        // Looks for the escaped file next to the folder that getFilterFile's parent gives, where
        // "../escaped.txt" would land.
        assertFalse(new File(FilterStorage.getFilterFile("", context).getParentFile(), "escaped.txt").exists());
    }

    /**
     * Writes the zip into the cache dir, truncating any earlier file of that name; an odd number
     * of entries would throw on the missing content.
     */
    private static File zip(String name, String... entries) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }
}
