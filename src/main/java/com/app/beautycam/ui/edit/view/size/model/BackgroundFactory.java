/*
 * Builds the catalogue of selectable backgrounds and marks which ones the user may use for free.
 * getBackgrounds creates a fresh list of BackgroundItem entries from drawable and asset URIs, each
 * tagged with a pack key (skuOld), the shared sku and a repeat count. getBackgroundsWithPurchases
 * takes that list and sets items free in one of two ways: once for all items when any global
 * unlock flag in SettingsApp is set, or item by item when PurchaseManager reports the item's
 * skuOld as purchased. The class keeps no state, so the two methods can be called in any order.
 */
package com.app.beautycam.ui.edit.view.size.model;

import android.content.Context;
import android.text.TextUtils;

import com.app.beautycam.service.managers.PurchaseManager;
import com.app.beautycam.utils.SettingsApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Every call to either method builds new BackgroundItem objects, so a caller that changes the
 * returned items does not affect the list a later call returns.
 */
public class BackgroundFactory {

    /**
     * The result has the same items, in the same order, as getBackgrounds. The only change is that
     * some isFree flags are raised to true, and no flag is ever lowered to false.
     */
    public List<BackgroundItem> getBackgroundsWithPurchases(Context context){

        SettingsApp settings = new SettingsApp(context);
        // The four unlock sources are OR-ed together, so any single true value unlocks the whole
        // catalogue. For example, with isAllFree false, isProductsFree false and
        // "backgrounds_pack" purchased, isBought becomes true.
        boolean isBought = settings.isAllFree();
        isBought |= settings.isProductsFree();
        isBought |= settings.isPurchased(SINGLE_PURCHASE_SKU);
        // When there is no upgrade banner model, the ternary supplies false, so a missing model
        // counts as "not bought" instead of being dereferenced.
        isBought |= (settings.getUpgradeBannerModel() != null ? settings.getUpgradeBannerModel().isBuyed() : false);

        // The manager is created once, before the loop, and reused for every per-item query. It is
        // still created when isBought is true, even though the loop then never queries it.
        PurchaseManager purchaseManager = new PurchaseManager(context);

        // This is a newly built list, so the isFree changes below apply only to this call's
        // result.
        List<BackgroundItem> fullBackgrounds = getBackgrounds();
        for(BackgroundItem item : fullBackgrounds){
            // With a global unlock, the per-item purchase lookup is skipped entirely through
            // continue. Every item ends up free, including those built with isFree false.
            if(isBought) {
                item.setFree(true);
                continue;
            }
            // skuOld is the per-pack key, such as "bg_pack_3". The catalogue's sku is the same for
            // every item, so it cannot tell packs apart here.
            String skuName = item.getSkuOld();
            // Items whose skuOld is empty or null, such as every pack-7 and pack-8 entry, are
            // never looked up. They stay as built unless isBought was true.
            if(!TextUtils.isEmpty(skuName)){
                boolean isSkuBought = purchaseManager.isPurchased(skuName);
                if(isSkuBought){
                    // Only true is ever written. An item that was free in the catalogue stays free
                    // whatever the purchase state is.
                    item.setFree(true);
                }
            }
        }

        return fullBackgrounds;
    }

    /**
     * This holds the same text as the bgSku local in getBackgrounds, so buying this product
     * unlocks exactly the sku that every catalogue item carries.
     */
    public static final String SINGLE_PURCHASE_SKU = "backgrounds_pack";

    /**
     * The list order is the display order of the catalogue, as written below. Constructor
     * arguments are positional: large URI, preview URI (six-argument form only), isFree, skuOld,
     * sku, repeatCount. The repeatCount values (3, 4, 5 or 7) are passed through unchanged.
     */
    public List<BackgroundItem> getBackgrounds(){

        List<BackgroundItem> items = new ArrayList<>();

        // All items share this sku. Per-pack unlocking therefore relies only on skuOld.
        String bgSku = "backgrounds_pack";

        // These entries use the six-argument constructor with the same URI for the large and
        // preview images, which the five-argument constructor would also give. They start free, so
        // no purchase check changes them.
        items.add(new BackgroundItem("drawable://2130837649", "drawable://2130837649", true, "bg_pack_1", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837650", "drawable://2130837650", true, "bg_pack_1", bgSku, 4));

        // The five-argument constructor copies this single URI into both uriLarge and uriPreview.
        items.add(new BackgroundItem("assets://backgrounds/pack-2/seamlesstexture15_500_s.jpg", true, "bg_pack_2", bgSku, 4));
        items.add(new BackgroundItem("assets://backgrounds/pack-2/seamlesstexture25_500_s.jpg", true, "bg_pack_2", bgSku, 4));
        items.add(new BackgroundItem("assets://backgrounds/pack-2/seamlesstexture26_500_s.jpg", true, "bg_pack_2", bgSku, 4));

        // An empty skuOld means these items have no per-pack unlock. They are free only because
        // isFree is true here.
        items.add(new BackgroundItem("assets://backgrounds/pack-7/1.jpg","assets://backgrounds/pack-7/1.jpg",  true, "", bgSku, 3));
        items.add(new BackgroundItem("assets://backgrounds/pack-7/2.jpg","assets://backgrounds/pack-7/2.jpg",  true, "", bgSku, 3));
        items.add(new BackgroundItem("assets://backgrounds/pack-7/3.jpg","assets://backgrounds/pack-7/3.jpg",  true, "", bgSku, 3));
        items.add(new BackgroundItem("assets://backgrounds/pack-7/4.jpg","assets://backgrounds/pack-7/4.jpg",  true, "", bgSku, 3));
        items.add(new BackgroundItem("assets://backgrounds/pack-7/5.jpg","assets://backgrounds/pack-7/5.jpg",  true, "", bgSku, 3));
        items.add(new BackgroundItem("assets://backgrounds/pack-7/6.jpg","assets://backgrounds/pack-7/6.jpg",  true, "", bgSku, 3));
        items.add(new BackgroundItem("assets://backgrounds/pack-7/7.jpg","assets://backgrounds/pack-7/7.jpg",  true, "", bgSku, 3));
        items.add(new BackgroundItem("assets://backgrounds/pack-7/8.jpg","assets://backgrounds/pack-7/8.jpg",  true, "", bgSku, 3));

        // This is the first entry built with isFree false. From here on, each item becomes usable
        // only through a global unlock in getBackgroundsWithPurchases or, if its skuOld is not
        // empty, a purchase of that skuOld.
        items.add(new BackgroundItem("drawable://2130837669", "drawable://2130837669", false, "bg_pack_3", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837670", "drawable://2130837670", false, "bg_pack_3", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837671", "drawable://2130837671", false, "bg_pack_3", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837672", "drawable://2130837672", false, "bg_pack_3", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837673", "drawable://2130837673", false, "bg_pack_3", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837674", "drawable://2130837674", false, "bg_pack_3", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837675", "drawable://2130837675", false, "bg_pack_3", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837676", "drawable://2130837676", false, "bg_pack_3", bgSku, 4));

        items.add(new BackgroundItem("drawable://2130837677", "drawable://2130837677", false, "bg_pack_4", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837678", "drawable://2130837678", false, "bg_pack_4", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837679", "drawable://2130837679", false, "bg_pack_4", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837680", "drawable://2130837680", false, "bg_pack_4", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837681", "drawable://2130837681", false, "bg_pack_4", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837682", "drawable://2130837682", false, "bg_pack_4", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837683", "drawable://2130837683", false, "bg_pack_4", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837684", "drawable://2130837684", false, "bg_pack_4", bgSku, 4));

        items.add(new BackgroundItem("drawable://2130837685", "drawable://2130837685", false, "bg_pack_5", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837686", "drawable://2130837686", false, "bg_pack_5", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837687", "drawable://2130837687", false, "bg_pack_5", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837688", "drawable://2130837688", false, "bg_pack_5", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837689", "drawable://2130837689", false, "bg_pack_5", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837690", "drawable://2130837690", false, "bg_pack_5", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837691", "drawable://2130837691", false, "bg_pack_5", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837692", "drawable://2130837692", false, "bg_pack_5", bgSku, 4));

        items.add(new BackgroundItem("drawable://2130837693", "drawable://2130837693", false, "bg_pack_6", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837695", "drawable://2130837695", false, "bg_pack_6", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837696", "drawable://2130837696", false, "bg_pack_6", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837697", "drawable://2130837697", false, "bg_pack_6", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837698", "drawable://2130837698", false, "bg_pack_6", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837699", "drawable://2130837699", false, "bg_pack_6", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837700", "drawable://2130837700", false, "bg_pack_6", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837701", "drawable://2130837701", false, "bg_pack_6", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837702", "drawable://2130837702", false, "bg_pack_6", bgSku, 4));
        items.add(new BackgroundItem("drawable://2130837694", "drawable://2130837694", false, "bg_pack_6", bgSku, 4));

        // These locked items have an empty skuOld, so only the global flags (all free, products
        // free, the single pack purchase or the banner upgrade) can unlock them.
        items.add(new BackgroundItem("assets://backgrounds/pack-8/1.svg", "assets://backgrounds/pack-8/1.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-8/2.svg", "assets://backgrounds/pack-8/2.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-8/3.svg", "assets://backgrounds/pack-8/3.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-8/4.svg", "assets://backgrounds/pack-8/4.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-8/5.svg", "assets://backgrounds/pack-8/5.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-8/6.svg", "assets://backgrounds/pack-8/6.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-8/7.svg", "assets://backgrounds/pack-8/7.svg", false, "", bgSku, 7));

        // From here to the end, every entry uses the five-argument constructor. Each is locked,
        // has an empty skuOld and carries its pack's repeat count.
        items.add(new BackgroundItem("assets://backgrounds/pack-9/1.svg", false, "", bgSku, 4));
        items.add(new BackgroundItem("assets://backgrounds/pack-9/2.svg", false, "", bgSku, 4));
        items.add(new BackgroundItem("assets://backgrounds/pack-9/3.svg", false, "", bgSku, 4));
        items.add(new BackgroundItem("assets://backgrounds/pack-9/4.svg", false, "", bgSku, 4));
        items.add(new BackgroundItem("assets://backgrounds/pack-9/5.svg", false, "", bgSku, 4));

        items.add(new BackgroundItem("assets://backgrounds/pack-10/1.svg", false, "", bgSku, 3));
        items.add(new BackgroundItem("assets://backgrounds/pack-10/2.svg", false, "", bgSku, 3));
        items.add(new BackgroundItem("assets://backgrounds/pack-10/3.svg", false, "", bgSku, 3));
        items.add(new BackgroundItem("assets://backgrounds/pack-10/4.svg", false, "", bgSku, 3));
        items.add(new BackgroundItem("assets://backgrounds/pack-10/5.svg", false, "", bgSku, 3));
        items.add(new BackgroundItem("assets://backgrounds/pack-10/6.svg", false, "", bgSku, 3));


        items.add(new BackgroundItem("assets://backgrounds/pack-11/1.svg", false, "", bgSku, 4));
        items.add(new BackgroundItem("assets://backgrounds/pack-11/2.svg", false, "", bgSku, 4));
        items.add(new BackgroundItem("assets://backgrounds/pack-11/3.svg", false, "", bgSku, 4));
        items.add(new BackgroundItem("assets://backgrounds/pack-11/4.svg", false, "", bgSku, 4));
        items.add(new BackgroundItem("assets://backgrounds/pack-11/5.svg", false, "", bgSku, 4));
        items.add(new BackgroundItem("assets://backgrounds/pack-11/6.svg", false, "", bgSku, 4));

        items.add(new BackgroundItem("assets://backgrounds/pack-12/1.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-12/2.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-12/3.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-12/4.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-12/5.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-12/6.svg", false, "", bgSku, 7));

        items.add(new BackgroundItem("assets://backgrounds/pack-13/1.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-13/2.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-13/3.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-13/4.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-13/5.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-13/6.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-13/7.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-13/8.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-13/9.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-13/10.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-13/11.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-13/12.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-13/13.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-13/14.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-13/15.svg", false, "", bgSku, 7));

        items.add(new BackgroundItem("assets://backgrounds/pack-14/1.svg", false, "", bgSku, 5));
        items.add(new BackgroundItem("assets://backgrounds/pack-14/2.svg", false, "", bgSku, 5));
        items.add(new BackgroundItem("assets://backgrounds/pack-14/3.svg", false, "", bgSku, 5));
        items.add(new BackgroundItem("assets://backgrounds/pack-14/4.svg", false, "", bgSku, 5));

        items.add(new BackgroundItem("assets://backgrounds/pack-15/1.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-15/2.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-15/3.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-15/4.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-15/5.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-15/6.svg", false, "", bgSku, 7));
        items.add(new BackgroundItem("assets://backgrounds/pack-15/7.svg", false, "", bgSku, 7));

        // The list is a mutable ArrayList that the caller owns. getBackgroundsWithPurchases
        // changes the isFree flags of the items it holds.
        return items;
    }
}
