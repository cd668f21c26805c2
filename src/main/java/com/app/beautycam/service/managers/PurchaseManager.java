/*
 * Records purchases in SettingsApp as a purchased flag and a date per sku. updatePurchases feeds
 * each purchase from an inventory through updatePurchase, which checks it and scales its time
 * before setPurchased stores it.
 */
package com.app.beautycam.service.managers;

import android.content.Context;
import android.text.TextUtils;

import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.biling.Inventory;
import com.app.beautycam.utils.biling.Purchase;

public class PurchaseManager {

    private Context context;
    private SettingsApp settings;

    public PurchaseManager(Context context) {
        this.context = context;
        settings = new SettingsApp(context);
    }

    public long getPurchaseDate(String sku) {
        return settings.getPurchaseDate(sku);
    }

    /**
     * A purchase counts only if it exists, has a non-empty sku and a positive purchase time.
     */
    private boolean isPurchaseCorrect(Purchase purchase) {
        boolean result = false;

        if (purchase != null) {
            String sku = purchase.getSku();
            long time = purchase.getPurchaseTime();

            if (!TextUtils.isEmpty(sku) && time > 0) {
                result = true;
            }
        }

        return result;
    }

    public boolean isPurchased(String sku) {
        return settings.isPurchased(sku);
    }

    public void setPurchased(String sku, long date) {
        if(!TextUtils.isEmpty(sku)) {
            long dateOld = getPurchaseDate(sku);
            // The later of the stored and new date is kept. For example, stored 1500 and new 1200
            // keeps 1500.
            long max = Math.max(date, dateOld);
            settings.setPurchased(sku, true);
            settings.setPurchaseDate(sku, max);
        }
    }

    public void updatePurchase(Purchase purchase) {
        if(isPurchaseCorrect(purchase)) {
            String sku = purchase.getSku();
            // The purchase time is divided by 1000 before storing, so 12,345,678 becomes 12,345.
            long time = purchase.getPurchaseTime() / 1000l;

            setPurchased(sku, time);
        }
    }

    public void updatePurchases(Inventory inventory) {
        // A null or empty inventory changes nothing.
        if(inventory != null && inventory.getAllPurchases() != null && inventory.getAllPurchases().size() != 0) {
            for(Purchase purchase : inventory.getAllPurchases()) {
                updatePurchase(purchase);
            }
        }
    }
}
