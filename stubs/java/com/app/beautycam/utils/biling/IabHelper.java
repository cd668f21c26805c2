/*
 * Stand-in for Google Play in-app billing (a billing service, not rebuilt here; plain stand-in).
 * It answers unpaid: setup succeeds, inventory queries succeed with the store's price ("$0.99",
 * USD) for each queried SKU and nothing owned, every purchase flow ends in a failure without a
 * purchase, and no activity result is billing's. Callbacks come at once, on the caller's thread;
 * nothing throws.
 */
package com.app.beautycam.utils.biling;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    /**
     * Test seam: null in the app, which always meets the unpaid store. Only a test (in this
     * package, among the tests) sets it, to an inventory whose prices replace the store's and
     * whose purchases queries and a purchase flow of the same SKU answer.
     */
    static Inventory testInventory;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Activity activity, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener) {
        Inventory inventory = testInventory != null ? testInventory : new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                if (sku != null && !sku.isEmpty() && inventory.getSkuDetails(sku) == null) {
                    inventory.addSkuDetails(sku, new SkuDetails("$0.99", "USD", 0.99));
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        Purchase purchase = testInventory != null ? testInventory.getPurchase(sku) : null;
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                    "Item unavailable: " + sku), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
    }

    /** No purchase screen is ever started, so no result belongs to billing. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
