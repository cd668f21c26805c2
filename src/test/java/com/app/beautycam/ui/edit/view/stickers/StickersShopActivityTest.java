/*
 * Robolectric test of the sticker shop screen. It finds the hipster group's position in the
 * factory's list, checks that the group's tile carries the star, and checks that tapping the tile
 * opens the pager page at that position. Tapping a sticker on the locked page neither finishes the
 * shop nor sends a choice broadcast. After a paid purchase is queued in ShopPaidStore and the
 * page's load button is pressed, the star goes and the same tap broadcasts the sticker's file
 * name. The @After reset keeps the queued purchase from reaching later tests.
 */
package com.app.beautycam.ui.edit.view.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.ui.edit.view.stickers.model.StickersFactory;
import com.app.beautycam.utils.biling.ShopPaidStore;
import com.app.camlycore.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

public class StickersShopActivityTest extends AppTestCase {

    /**
     * System name that locates the group in the factory's list and also serves as the product id
     * for the purchase and its payload.
     */
    private static final String HIPSTER = "stickers_pack_hipster1";

    @After
    public void unpaidStore() {
        ShopPaidStore.reset();
    }

    @Test
    public void lockedGroupOffersBuyAndAVerifiedPurchaseUnlocksIt() {
        StickersShopActivity shop = Robolectric.buildActivity(StickersShopActivity.class).setup().get();
        List<SvgGroup> groups = new StickersFactory(shop).getStickers();
        // Linear search for the hipster group. If the factory has no such group, get throws
        // IndexOutOfBoundsException and the test fails there.
        int index = 0;
        while (!HIPSTER.equals(groups.get(index).getSystemName())) {
            index++;
        }
        // tiles and pages follow the factory's order
        View tile = ((ViewGroup) shop.findViewById(R.id.group_layout)).getChildAt(index);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.star).getVisibility());
        tile.performClick();
        // The tap must move the pager to the same index the factory gave the group, so the page
        // that panel() looks up below belongs to this group.
        assertEquals(index, ((ViewPager) shop.findViewById(R.id.pager)).getCurrentItem());

        SvgListPanel locked = panel(shop, "svg/pack-2/1.svg");
        assertEquals(View.VISIBLE, locked.findViewById(R.id.shop_notify_layout).getVisibility());
        assertEquals("Buy for $0.99", ((TextView) locked.findViewById(R.id.shop_notify_button_text)).getText().toString());
        tapSticker(locked, 0);
        assertFalse(shop.isFinishing());
        // Null means no svg_choiced broadcast was sent at all, so the tap on a locked sticker was
        // swallowed.
        assertNull(lastBroadcast("svg_choiced"));

        // The payload is built for the same name as the product, so the purchase matches the pack
        // being unlocked.
        new ShopPaidStore().purchase(HIPSTER, "GPA.4-1", ShopPaidStore.payload(HIPSTER)).open();
        locked.findViewById(R.id.shop_notify_load).performClick();
        // The condition is never true, so this only idles for its 200 ms limit while the load
        // started above completes.
        idleUntil(() -> false, 200);
        assertEquals(View.GONE, tile.findViewById(R.id.star).getVisibility());
        tapSticker(locked, 0);
        assertEquals("svg/pack-2/1.svg", lastBroadcast("svg_choiced").getStringExtra("svg_name"));
    }

    /** The pager's page of the group whose first sticker that is. */
    private static SvgListPanel panel(StickersShopActivity shop, String firstSticker) {
        ViewPager pager = shop.findViewById(R.id.pager);
        // Idles first so the pager has laid out its pages; only laid-out pages are among its
        // children.
        idleUntil(() -> false, 100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page carries its SvgGroup as the view tag. Pages without a tag or with no items
            // are skipped.
            SvgGroup group = (SvgGroup) pager.getChildAt(i).getTag();
            if (group != null && group.getItems().size() > 0 && firstSticker.equals(group.getItems().get(0))) {
                return (SvgListPanel) pager.getChildAt(i);
            }
        }
        // Fails the test instead of returning null when no laid-out page starts with that sticker.
        throw new AssertionError("no page of " + firstSticker);
    }

    private static void tapSticker(SvgListPanel panel, int position) {
        GridView grid = panel.findViewById(R.id.gridView);
        // Builds the item view through the adapter and calls performItemClick, which reaches the
        // grid's item click listener without a touch. The position also serves as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static Intent lastBroadcast(String action) {
        // Robolectric records each broadcast the application sent. Scanning from the end returns
        // the newest one with the action, or null if there is none.
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }
}
