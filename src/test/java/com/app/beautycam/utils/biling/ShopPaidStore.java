package com.app.beautycam.utils.biling;

import com.app.beautycam.utils.Utils;

/**
 * Test code only: makes the billing stand-in paid (IabHelper.testInventory) with the prices and purchases
 * a test gives; reset() brings back the unpaid store.
 */
public final class ShopPaidStore {
    private final Inventory inventory = new Inventory();

    public ShopPaidStore price(String sku, String price, double value) {
        inventory.addSkuDetails(sku, new SkuDetails(price, "USD", value));
        return this;
    }

    /** A purchase made now, signed with the given developer payload. */
    public ShopPaidStore purchase(String sku, String orderId, String payload) {
        inventory.addPurchase(new Purchase(sku, orderId, payload, System.currentTimeMillis()));
        return this;
    }

    public void open() {
        IabHelper.testInventory = inventory;
    }

    public static void reset() {
        IabHelper.testInventory = null;
    }

    /** The payload that BuyHelper accepts for a SKU. */
    public static String payload(String sku) {
        return Utils.md5(sku + "PAYLOAD_SALT_PLACEHOLDER");
    }
}
