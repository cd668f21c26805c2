/*
 * Robolectric tests of the two pack detail screens reached by tapping a shop row: the simple
 * screen with its before-and-after pager and its try and buy buttons, and the bundle screen with a
 * grid of its packs. Load, try and buy are driven through the buttons and checked in three places:
 * what FilterStorage and PurchaseManager hold afterwards, which requests ApiServer recorded, and
 * which alert dialogs appeared. Purchases are queued in ShopPaidStore before a buy tap and reset
 * after each test. The request log is cleared just before each action, so packRequest finds
 * exactly one pack download.
 */
package com.app.beautycam.ui.shop.details;

import static com.app.beautycam.ui.shop.ShopScreens.shown;
import static com.app.beautycam.ui.shop.ShopScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.WrapperListAdapter;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.service.managers.PurchaseManager;
import com.app.beautycam.storage.FilterStorage;
import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.ui.shop.ShopActivity;
import com.app.beautycam.ui.shop.ShopItemModel;
import com.app.beautycam.ui.shop.ShopScreens;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.biling.ShopPaidStore;
import com.app.camlycore.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import apiserver.ApiServer;

public class ShopDetailsActivityTest extends AppTestCase {

    /**
     * Product id of the Cool pack, which is stored under id 102.
     */
    private static final String COOL = "filters_pack_cool";

    @After
    public void unpaidStore() {
        ShopPaidStore.reset();
    }

    @Test
    public void rowOpensSimpleDetailsWithBeforeAfterPager() {
        ShopDetailsActivity details = ShopScreens.openDetails(ShopScreens.openLoadedShop(), "Cool");
        View screen = details.getWindow().getDecorView();
        assertEquals("Cool", text(screen, R.id.name));
        assertEquals("3 filters", text(screen, R.id.count));
        assertEquals("Three cool tones: frost, haze and deep blue.", text(screen, R.id.details));
        ViewPager pager = details.findViewById(R.id.pager);
        // Two before-and-after pages, with the indicator shown.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(shown(screen, R.id.indicator));
        // a tryable paid pack: try, and buy at the store's price
        assertTrue(shown(screen, R.id.try_pack));
        assertFalse(shown(screen, R.id.buyWaiter));
        assertTrue(shown(screen, R.id.by));
        assertTrue(text(screen, R.id.byPrice).contains("$0.99"));
    }

    @Test
    public void bundleRowOpensGridOfItsPacks() {
        ShopDetailsBundleActivity details = ShopScreens.openDetails(ShopScreens.openLoadedShop(), "All packs");
        View screen = details.getWindow().getDecorView();
        assertEquals("All packs", text(screen, R.id.name));
        assertEquals("3 packs", text(screen, R.id.count));
        GridView grid = details.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        // The grid's adapter is a wrapper, so the ShopBunbleAdapter is unwrapped to build each row
        // and read its title.
        ShopBunbleAdapter packs = (ShopBunbleAdapter) ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < packs.getCount(); i++) {
            names.add(text(packs.getView(i, null, grid), R.id.title));
        }
        // The bundle lists its packs in the server's order.
        assertEquals(List.of("Warm", "Cool", "Mono"), names);
    }

    @Test
    public void loadInstallsFreePackForTheEditor() {
        ShopDetailsActivity details = ShopScreens.openDetails(ShopScreens.openLoadedShop(), "Warm");
        assertTrue(shown(details.getWindow().getDecorView(), R.id.load));
        ApiServer.clearReceived();
        load(details, R.id.load);

        // Reading index 0 assumes the just-loaded pack is the only one stored.
        FilterPack pack = FilterStorage.getFilterPaks(details).get(0);
        assertEquals("101", pack.getId());
        assertEquals("filters_pack_warm", pack.getSystemName());
        assertTrue(pack.isFree());
        assertFalse(pack.isTryPack());
        assertEquals(List.of("Sunny", "Amber"), pack.getFilters().stream().map(f -> f.getName()).collect(Collectors.toList()));
        // The filter's file must exist on disk, not only the stored pack record.
        assertTrue(FilterStorage.getFilterFile("p101_sunny.acv", details).isFile());
        // A free load sends no mode parameter, unlike try and buy, which send try and buy.
        assertNull(packRequest().params.get("mode"));
        // The install also sends the PACK_BY broadcast.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.app.beautycam.ui.edit.PACK_BY".equals(i.getAction())));
    }

    @Test
    public void tryStoresALockedTryPackThatOffersBuyNext() {
        ShopActivity shop = ShopScreens.openLoadedShop();
        ShopDetailsActivity details = ShopScreens.openDetails(shop, "Cool");
        ApiServer.clearReceived();
        load(details, R.id.try_pack);

        // The try download is tagged mode=try, and the pack is stored as a trial, not as free.
        assertEquals("try", packRequest().params.get("mode"));
        FilterPack pack = FilterStorage.isFilterExist("102", details);
        assertTrue(pack.isTryPack());
        assertFalse(pack.isFree());
        // opened again: buy, no second try
        View again = ShopScreens.openDetails(shop, "Cool").getWindow().getDecorView();
        assertTrue(shown(again, R.id.by_layout));
        assertFalse(shown(again, R.id.try_pack));
        assertFalse(shown(again, R.id.loaded));
    }

    @Test
    public void unpaidStoreBuysAndInstallsNothing() {
        ShopDetailsActivity details = ShopScreens.openDetails(ShopScreens.openLoadedShop(), "Cool");
        ApiServer.clearReceived();
        details.findViewById(R.id.by).performClick();
        // Nothing is queued in the store, so the tap ends without a purchase. Half a second is
        // allowed for any late effect.
        idleUntil(() -> false, 500);

        assertFalse(new PurchaseManager(details).isPurchased(COOL));
        assertNull(FilterStorage.isFilterExist("102", details));
        assertTrue(ApiServer.received().stream().noneMatch(r -> r.path.equals("/api/pack.get")));
        // The buy button stays visible for another attempt.
        assertTrue(shown(details.getWindow().getDecorView(), R.id.by));
    }

    @Test
    public void paidBuyRecordsThePurchaseAndLoadsTheBoughtPack() {
        ShopDetailsActivity details = ShopScreens.openDetails(ShopScreens.openLoadedShop(), "Cool");
        new ShopPaidStore().purchase(COOL, "GPA.1-1", ShopPaidStore.payload(COOL)).open();
        ApiServer.clearReceived();
        load(details, R.id.by);

        assertTrue(new PurchaseManager(details).isPurchased(COOL));
        ApiServer.Received download = packRequest();
        // The buy download carries mode=buy and the store's order id.
        assertEquals("buy", download.params.get("mode"));
        assertEquals("GPA.1-1", download.params.get("oid"));
        assertTrue(FilterStorage.isFilterExist("102", details).isFree());
        // The order id is then reported to order.track, found by searching the request's text.
        assertTrue(idleUntil(() -> ApiServer.received().stream()
                .anyMatch(r -> r.path.equals("/api/order.track") && r.toString().contains("GPA.1-1")), 10000));
    }

    @Test
    public void purchaseChecksRefuseWrongPayloadAndForeignOrderId() {
        ShopDetailsActivity details = ShopScreens.openDetails(ShopScreens.openLoadedShop(), "Cool");
        SettingsApp settings = new SettingsApp(details);
        // Waits for the stored config before the gmv settings below are changed.
        assertTrue(idleUntil(() -> settings.getConfig() != null, 10000));
        ApiServer.clearReceived();

        // The payload belongs to another product, so verification fails with billing_verify_failed
        // and nothing is marked as purchased.
        new ShopPaidStore().purchase(COOL, "GPA.2-1", ShopPaidStore.payload("another_sku")).open();
        details.findViewById(R.id.by).performClick();
        assertEquals(details.getString(R.string.billing_verify_failed), dialogMessage());
        assertFalse(new PurchaseManager(details).isPurchased(COOL));

        // GMV on: the order id must start with the decoded token
        settings.setGmvDisabled(false);
        // The token is the Base64 form of the prefix the check expects; the order id XYZ.2-2 lacks
        // it.
        settings.setGmvToken(android.util.Base64.encodeToString("GPA".getBytes(), android.util.Base64.NO_WRAP));
        new ShopPaidStore().purchase(COOL, "XYZ.2-2", ShopPaidStore.payload(COOL)).open();
        details.findViewById(R.id.by).performClick();
        assertEquals(details.getString(R.string.shop_buy_error_dialog_verify_order_id_error), dialogMessage());
        assertFalse(new PurchaseManager(details).isPurchased(COOL));
        // A refused order id is still reported to gmv.track.
        assertTrue(idleUntil(() -> ApiServer.received().stream()
                .anyMatch(r -> r.path.equals("/api/gmv.track") && r.toString().contains("XYZ.2-2")), 10000));
        // A further half second must bring no pack download and no stored pack.
        idleUntil(() -> false, 500);
        assertTrue(ApiServer.received().stream().noneMatch(r -> r.path.equals("/api/pack.get")));
        assertNull(FilterStorage.isFilterExist("102", details));
    }

    /**
     * A try that fails while the server is down offers Retry; Retry is a plain load, which the server refuses for a
     * paid pack: the failure again, and nothing of the pack stored.
     */
    @Test
    public void failedTryOffersRetryAndAPlainLoadOfAPaidPackIsRefused() throws Exception {
        ShopDetailsActivity details = ShopScreens.openDetails(ShopScreens.openLoadedShop(), "Cool");
        // The server is stopped before the try tap, so the download fails and the failure alert
        // appears.
        ApiServer.stop();
        details.findViewById(R.id.try_pack).performClick();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(details.getString(R.string.download_failed), dialogMessage());
        assertNull(FilterStorage.isFilterExist("102", details));
        assertTrue(shown(details.getWindow().getDecorView(), R.id.try_pack));

        ApiServer.start();
        ApiServer.clearReceived();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        // The retry leads to exactly one pack download without a mode, and it fails again with the
        // same message.
        assertNull(packRequest().params.get("mode"));
        assertEquals(details.getString(R.string.download_failed), dialogMessage());
        assertNull(FilterStorage.isFilterExist("102", details));
    }

    @Test
    public void bundleWithATriedPackOffersBuy() {
        List<FilterPack> installed = new ArrayList<>();
        for (String id : new String[]{"101", "102", "103"}) {
            FilterPack pack = new FilterPack();
            pack.setId(id);
            // All three packs are stored as installed, with 102 only as a trial and not free, so
            // the bundle is not fully owned.
            pack.setFree(!id.equals("102"));
            pack.setTryPack(id.equals("102"));
            installed.add(pack);
        }
        new SettingsApp(RuntimeEnvironment.getApplication()).setFilterPacks(installed);
        View screen = ShopScreens.openDetails(ShopScreens.openLoadedShop(), "All packs").getWindow().getDecorView();
        assertTrue(shown(screen, R.id.by_layout));
        assertFalse(shown(screen, R.id.try_pack));
        assertFalse(shown(screen, R.id.loaded));
    }

    /** Taps the button and waits for the install to end. */
    private static void load(final Activity details, int button) {
        details.findViewById(button).performClick();
        // The loaded view marks the end of the install; up to 15 s are allowed for download and
        // install.
        assertTrue(idleUntil(() -> shown(details.getWindow().getDecorView(), R.id.loaded), 15000));
    }

    private static ApiServer.Received packRequest() {
        List<ApiServer.Received> downloads = ApiServer.received().stream()
                .filter(r -> r.path.equals("/api/pack.get")).collect(Collectors.toList());
        // Exactly one pack download must have been recorded since the last clear, otherwise the
        // test fails.
        assertEquals(1, downloads.size());
        return downloads.get(0);
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        String message = Shadows.shadowOf(dialog).getMessage().toString();
        // Resetting makes later getLatestAlertDialog calls return null until a new alert appears,
        // so each call here reads only a dialog shown after the previous one.
        ShadowAlertDialog.reset();
        return message;
    }
}
