/*
 * Stand-in for Google Play in-app billing (a billing service, not rebuilt here; plain stand-in
 * that answers unpaid, see IabHelper): a purchase. The unpaid store never makes one; only tests
 * (in this package) build them for a paid inventory.
 */
package com.app.beautycam.utils.biling;

public class Purchase {
    private final String sku;
    private final String orderId;
    private final String developerPayload;
    private final long purchaseTime;

    /** purchaseTime in milliseconds. */
    Purchase(String sku, String orderId, String developerPayload, long purchaseTime) {
        this.sku = sku;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String toString() {
        return "Purchase " + sku + " order " + orderId + " at " + purchaseTime;
    }
}
