/*
 * Stand-in for Google Play in-app billing (a billing service, not rebuilt here; plain stand-in
 * that answers unpaid, see IabHelper): the store price of a product, which the store answers for
 * each queried SKU.
 */
package com.app.beautycam.utils.biling;

public class SkuDetails {
    private final String price;
    private final String priceCurrencyCode;
    private final double priceDouble;

    SkuDetails(String price, String priceCurrencyCode, double priceDouble) {
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceDouble = priceDouble;
    }

    /** The price as the store shows it, e.g. "$0.99". */
    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public double getPriceDouble() {
        return priceDouble;
    }
}
