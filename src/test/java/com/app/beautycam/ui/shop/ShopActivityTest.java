/*
 * Robolectric tests of the shop list, opened from the home screen through ShopScreens. They check
 * the grid's rows against the pack list served by ApiServer: names, filter counts, free or store
 * prices, badges, and the order of simple packs before the bundle. One test stops the server to
 * reach the retry view and restarts it in a finally block. Another stores installed packs, and
 * then the only-pro flag, in SettingsApp before opening a shop, which changes the marks and the
 * number of rows.
 */
package com.app.beautycam.ui.shop;

import static com.app.beautycam.ui.shop.ShopScreens.row;
import static com.app.beautycam.ui.shop.ShopScreens.shown;
import static com.app.beautycam.ui.shop.ShopScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.utils.SettingsApp;
import com.app.camlycore.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

public class ShopActivityTest extends AppTestCase {

    @Test
    public void shopButtonListsTheServersPacks() {
        ShopActivity shop = ShopScreens.openLoadedShop();
        GridView grid = shop.findViewById(R.id.list);
        // Four items: three simple packs and one bundle.
        assertEquals(4, grid.getAdapter().getCount());
        // The waiter is hidden once the list has loaded.
        assertFalse(shown(shop.getWindow().getDecorView(), R.id.waiter));

        View warm = row(shop, "Warm");
        assertEquals("Warm", text(warm, R.id.title));
        assertEquals("2 filters", text(warm, R.id.count));
        assertEquals("Free", text(warm, R.id.price));
        assertTrue(shown(warm, R.id.price));
        assertFalse(shown(warm, R.id.waiter));
        assertFalse(shown(warm, R.id.new_budge));

        // a paid pack shows the store's price
        View cool = row(shop, "Cool");
        assertEquals("3 filters", text(cool, R.id.count));
        assertEquals("$0.99", text(cool, R.id.price));
        assertTrue(shown(cool, R.id.price));
        assertFalse(shown(cool, R.id.waiter));
        assertFalse(shown(cool, R.id.byed));

        assertTrue(shown(row(shop, "Mono"), R.id.new_budge));
        // The bundle row hides its title layout.
        assertFalse(shown(row(shop, "All packs"), R.id.titleLayout));
        // the server's list as the app read it: simple packs, then the bundle of all three
        ShopItemModel first = (ShopItemModel) grid.getAdapter().getItem(0);
        assertTrue(first.isSimple());
        assertEquals("filters_pack_warm", first.getSystemName());
        // The simple pack's id ties the row to the pack that FilterStorage stores under 101.
        assertEquals("101", first.getIdForSimple());
        ShopItemModel all = (ShopItemModel) grid.getAdapter().getItem(3);
        assertTrue(all.isBundle());
        assertEquals(3, all.getPacks().size());
        assertTrue(ApiServer.received().stream().anyMatch(r -> r.path.equals("/api/shop.php")));
    }

    @Test
    public void serverDownShowsRetryAndRetryReloads() throws Exception {
        final ShopActivity shop;
        // The server is stopped before the shop opens, so the first load fails. The finally block
        // restarts it even if an assertion fails, so later tests still have a server.
        ApiServer.stop();
        try {
            shop = ShopScreens.openShop();
            // Allows up to 30 s for the failed request to bring up the retry view.
            assertTrue(idleUntil(() -> shown(shop.getWindow().getDecorView(), R.id.retry), 30000));
            assertFalse(shown(shop.getWindow().getDecorView(), R.id.list));
        } finally {
            ApiServer.start();
        }
        // Retry loads again from the restarted server, and the grid must come back with all four
        // items and the retry view hidden.
        shop.findViewById(R.id.retry_button).performClick();
        final GridView grid = shop.findViewById(R.id.list);
        assertTrue(idleUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 4, 20000));
        assertFalse(shown(shop.getWindow().getDecorView(), R.id.retry));
    }

    @Test
    public void rowStatesFollowInstalledPacksAndOnlyPro() {
        FilterPack warm = new FilterPack();
        warm.setId("101");
        warm.setSystemName("filters_pack_warm");
        warm.setFree(true);
        FilterPack mono = new FilterPack();
        mono.setId("103");
        mono.setSystemName("filters_pack_mono");
        mono.setTryPack(true);
        List<FilterPack> installed = new ArrayList<>();
        installed.add(warm);
        installed.add(mono);
        // Warm is stored as installed and free, Mono only as a trial pack, both before the shop
        // opens.
        new SettingsApp(RuntimeEnvironment.getApplication()).setFilterPacks(installed);

        ShopActivity shop = ShopScreens.openLoadedShop();
        // installed and free: the owned mark; a tried pack is not owned
        assertTrue(shown(row(shop, "Warm"), R.id.byed));
        assertFalse(shown(row(shop, "Warm"), R.id.price));
        assertFalse(shown(row(shop, "Mono"), R.id.byed));

        // only pro (after the home screen stored the server's config): no bundles, and a paid pack shows the
        // pro badge instead of its price
        final SettingsApp settings = new SettingsApp(shop);
        // Waits for the stored config before setting the flag.
        assertTrue(idleUntil(() -> settings.getConfig() != null, 10000));
        settings.setOnlyPro(true);
        // A second shop is built directly with the flag already set, so the new setting applies
        // from its setup.
        final ShopActivity proShop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        assertTrue(idleUntil(() -> ((GridView) proShop.findViewById(R.id.list)).getAdapter().getCount() > 0, 10000));
        // Three rows: the bundle is left out.
        assertEquals(3, ((GridView) proShop.findViewById(R.id.list)).getAdapter().getCount());
        View proCool = row(proShop, "Cool");
        assertTrue(shown(proCool, R.id.pro_budge));
        assertFalse(shown(proCool, R.id.price));
        // Warm is free, so it shows no pro badge.
        assertFalse(shown(row(proShop, "Warm"), R.id.pro_budge));
    }
}
