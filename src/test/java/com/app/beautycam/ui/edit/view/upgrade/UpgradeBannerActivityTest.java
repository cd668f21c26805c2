/*
 * Robolectric tests of the upgrade offer opened from the editor's pro button. Each test first
 * waits in editorWithOffer until the stored config and an offer with a currency exist. openBanner
 * then taps the button, checks which banner class the editor asked for, and starts that banner
 * from the intent. Purchases are queued in ShopPaidStore before the buy tap: without one the buy
 * changes nothing, and with one the tests follow the install through stored packs, purchases,
 * settings, ApiServer's request log and broadcasts. The @After reset empties the store between
 * tests.
 */
package com.app.beautycam.ui.edit.view.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.service.managers.PurchaseManager;
import com.app.beautycam.storage.FilterStorage;
import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.stickers.SvgGroup;
import com.app.beautycam.ui.edit.view.stickers.model.StickersFactory;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.biling.ShopPaidStore;
import com.app.camlycore.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import apiserver.ApiServer;

public class UpgradeBannerActivityTest extends AppTestCase {

    /**
     * Product ids that a paid upgrade_all purchase must also mark as purchased, one by one.
     */
    private static final String[] PRODUCTS = {"filters_pack_warm", "filters_pack_cool", "filters_pack_mono", "stickers_pack_love", "backgrounds_pack"};

    @After
    public void unpaidStore() {
        ShopPaidStore.reset();
    }

    @Test
    public void proButtonOpensTheOfferAtTheStoresPricesAndAnUnpaidBuyUnlocksNothing() {
        EditActivity editor = editorWithOffer();
        final UpgradeBannerActivity banner = openBanner(editor, UpgradeBannerActivity.class);
        // Opening the banner through the pro button is recorded in settings.
        assertTrue(new SettingsApp(editor).isProButtonPressedAtAll());
        TextView buy = banner.findViewById(R.id.buy_button);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals("Buy all for $0.99", buy.getText().toString());
        // The buy button carries the store's price for the bundle, while price_sub_items shows a
        // separate amount.
        assertEquals("$4.95", ((TextView) banner.findViewById(R.id.price_sub_items)).getText().toString());

        buy.performClick();
        // No purchase is queued, so after half a second the banner is still open with its button,
        // nothing is purchased and pack 102 is not stored.
        idleUntil(() -> false, 500);
        assertFalse(banner.isFinishing());
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertFalse(new PurchaseManager(banner).isPurchased("upgrade_all"));
        assertNull(FilterStorage.isFilterExist("102", banner));
    }

    @Test
    public void paidProPurchaseInstallsAllPacks() {
        EditActivity editor = editorWithOffer();
        final UpgradeBannerActivity banner = openBanner(editor, UpgradeBannerActivity.class);
        TextView buy = banner.findViewById(R.id.buy_button);

        new ShopPaidStore().purchase("upgrade_all", "GPA.3-1", ShopPaidStore.payload("upgrade_all")).open();
        // The request log is cleared after the purchase is queued, so the path checks below see
        // only this install's requests.
        ApiServer.clearReceived();
        buy.performClick();
        // The banner finishing marks the end of the purchase flow; up to 20 s are allowed for
        // download and install.
        assertTrue(idleUntil(banner::isFinishing, 20000));

        // Packs 101 to 103 must each be stored as owned, not as trial packs. The id is the
        // assertion message, so a failure names the pack.
        for (String id : new String[]{"101", "102", "103"}) {
            FilterPack pack = FilterStorage.isFilterExist(id, banner);
            assertTrue(id, pack.isFree() && !pack.isTryPack());
        }
        assertEquals("filters_pack_warm", FilterStorage.isFilterExist("101", banner).getSystemName());
        PurchaseManager purchases = new PurchaseManager(banner);
        assertTrue(purchases.isPurchased("upgrade_all"));
        for (String sku : PRODUCTS) {
            assertTrue(sku, purchases.isPurchased(sku));
        }
        // The love sticker group is found by system name and must now be free. If the factory has
        // no such group, the loop asserts nothing.
        for (SvgGroup group : new StickersFactory(banner).getStickers()) {
            if ("stickers_pack_love".equals(group.getSystemName())) {
                assertTrue(group.isFree());
            }
        }
        assertTrue(new SettingsApp(banner).getUpgradeBannerModel().isBuyed());
        // The stored offer is marked as bought and the pro button is hidden.
        assertFalse(new SettingsApp(banner).getUpgradeBannerModel().isProButtonShow());
        assertTrue(ApiServer.received().stream().anyMatch(r -> r.path.equals("/api/pack_all.zip")));
        // Order tracking is sent apart from the pack download, so it gets its own wait of up to 10
        // s.
        assertTrue(idleUntil(() -> ApiServer.received().stream().anyMatch(r -> r.path.equals("/api/order.track")), 10000));
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> UpgradeBannerActivity.UPGRADE_PRO_PURCHASED.equals(i.getAction())));
        // the open editor's strip shows the installed packs next to the preinstalled one
        assertTrue(idleUntil(() -> ((ViewGroup) editor.findViewById(R.id.packsLayout)).getChildCount() == 4, 10000));
    }

    @Test
    public void rejectedOrderIdOffersBuyAgainAndAClosedInstallEndsWithoutError() {
        EditActivity editor = editorWithOffer();
        SettingsApp settings = new SettingsApp(editor);
        settings.setGmvDisabled(false);
        // Turns the gmv check on. The token is the Base64 form of the prefix shared by the
        // accepted order ids below, and the first order id lacks that prefix.
        settings.setGmvToken(Base64.encodeToString("GPA".getBytes(), Base64.NO_WRAP));
        UpgradeBannerActivity banner = openBanner(editor, UpgradeBannerActivity.class);
        TextView buy = banner.findViewById(R.id.buy_button);

        // the order id fails the gmv check: the dialog's Cancel leaves the buy button
        new ShopPaidStore().purchase("upgrade_all", "XYZ.6-1", ShopPaidStore.payload("upgrade_all")).open();
        buy.performClick();
        // The refusal appears as an alert with the verify-order-id message.
        AlertDialog rejected = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(banner.getString(R.string.shop_buy_error_dialog_verify_order_id_error),
                Shadows.shadowOf(rejected).getMessage().toString());
        // The neutral button closes the refusal and leaves the buy button visible for another
        // attempt.
        rejected.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(View.VISIBLE, buy.getVisibility());

        // a good purchase whose install dialog the user closes: the banner goes, no error follows
        new ShopPaidStore().purchase("upgrade_all", "GPA.6-2", ShopPaidStore.payload("upgrade_all")).open();
        ApiServer.clearReceived();
        buy.performClick();
        // Closes the install dialog at once; the banner must still be finishing right after this.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertTrue(banner.isFinishing());
        // The pack download still goes out after the dialog is closed.
        assertTrue(idleUntil(() -> ApiServer.received().stream().anyMatch(r -> r.path.equals("/api/pack_all.zip")), 10000));
        idleUntil(() -> false, 1000);
        // A further second of idling must bring no new alert, so the latest alert is still the
        // earlier refusal.
        assertSame(rejected, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void saleAfterEnoughShowsSellsTheSaleProduct() {
        // Queues a regular price for upgrade_all before the editor and its offer load.
        new ShopPaidStore().price("upgrade_all", "$1.99", 1.99).open();
        EditActivity editor = editorWithOffer();
        // Three earlier shows make the banner open in its sale form, with the timer and the
        // percent label.
        new SettingsApp(editor).setUpgradeBannerShows(3);
        final UpgradeBannerActivity banner = openBanner(editor, UpgradeBannerActivity.class);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.timer_layout).getVisibility());
        assertEquals("80%", ((TextView) banner.findViewById(R.id.percent_top)).getText().toString());
        TextView buy = banner.findViewById(R.id.buy_button);
        // The button still reads $0.99, while the purchase that finishes the banner below is
        // upgrade_all_sale, not upgrade_all.
        assertEquals("Buy all for $0.99", buy.getText().toString());

        new ShopPaidStore().purchase("upgrade_all_sale", "GPA.5-1", ShopPaidStore.payload("upgrade_all_sale")).open();
        buy.performClick();
        assertTrue(idleUntil(banner::isFinishing, 20000));
        assertTrue(new PurchaseManager(banner).isPurchased("upgrade_all_sale"));
    }

    @Test
    public void newProBannerOpensWhenTheConfigAsks() {
        EditActivity editor = editorWithOffer();
        // With this flag set, the pro button must start NewUpgradeBannerActivity instead, and
        // openBanner checks that against the intent.
        new SettingsApp(editor).setNewProBannerVisible(true);
        NewUpgradeBannerActivity banner = openBanner(editor, NewUpgradeBannerActivity.class);
        assertFalse(banner.isFinishing());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.buy_button).getVisibility());
    }

    /** The editor once the home screen stored the server's config and offer (with the store's prices). */
    private static EditActivity editorWithOffer() {
        final EditActivity editor = openEditorFromCamera(200, 150);
        final SettingsApp settings = new SettingsApp(editor);
        // Waits up to 10 s for the config, the offer and the offer's currency; the banner checks
        // in these tests rely on all three being present.
        assertTrue(idleUntil(() -> settings.getConfig() != null && settings.getUpgradeBannerModel() != null
                && settings.getUpgradeBannerModel().getCurrency() != null, 10000));
        return editor;
    }

    private static <T extends UpgradeBannerActivity> T openBanner(EditActivity editor, Class<T> type) {
        editor.findViewById(R.id.upgrade_pro_button).performClick();
        // Robolectric records the start instead of performing it, so the banner is built from the
        // editor's recorded intent and receives its extras.
        Intent intent = Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
