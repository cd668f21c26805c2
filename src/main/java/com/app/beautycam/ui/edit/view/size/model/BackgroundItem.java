/*
 * Holds one background entry: its large and preview URIs, whether it is free, two product keys
 * (sku and skuOld), a repeat count, and price details that are filled in through setters after
 * construction. BackgroundFactory builds these and raises isFree according to purchase state.
 */
package com.app.beautycam.ui.edit.view.size.model;

/**
 *  Item for background list
 */
public class BackgroundItem {

    /** Uri for normal scale background */
    private String uriLarge = "";

    /** Uri for small(preview) scale background */
    private String uriPreview = "";

    /**
     * The constructor sets this flag, and BackgroundFactory may later set it to true. It is false
     * only for an item built with false whose unlock checks all fail.
     */
    private boolean isFree;

    private boolean forShare;

    private String sku;

    /**
     * BackgroundFactory matches this per-pack key against purchases. An empty value means the item
     * has no individual unlock.
     */
    private String skuOld;

    private String price;

    /**
     * This default of 1 applies only to the no-argument constructor, because the other two
     * constructors overwrite it.
     */
    private int repeatCount = 1;

    private String priceCurrencyCode;

    private double priceValue;

    public String getPrice() {
        return price;
    }

    /**
     * Leaves both URIs as empty strings, repeatCount at 1, isFree false and the price fields null
     * or 0.0 until the setters are called.
     */
    public BackgroundItem() {
    }

    /** Currency of price (RUB, USD, etc) */
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /** Price in this currency */
    public double getPriceValue() {
        return priceValue;
    }

    public String getUriLarge() {
        return uriLarge;
    }

    public boolean isForShare() {
        return forShare;
    }

    public void setForShare(boolean forShare) {
        this.forShare = forShare;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setPriceValue(double priceValue) {
        this.priceValue = priceValue;
    }

    /**
     * The order skuOld before sku is easy to swap at call sites. The compiler cannot catch the
     * swap because both are Strings.
     */
    public BackgroundItem(String uriLarge, String uriPreview, boolean isFree, String skuOld, String sku, int repeatCount) {
        this.uriLarge = uriLarge;
        this.uriPreview = uriPreview;
        this.isFree = isFree;
        this.sku = sku;
        this.skuOld = skuOld;
        this.repeatCount = repeatCount;
    }

    /**
     * The single URI serves as both the large and the preview image.
     */
    public BackgroundItem(String uri, boolean isFree, String skuOld, String sku, int repeatCount) {
        this.uriLarge = uri;
        this.uriPreview = uri;
        this.isFree = isFree;
        this.sku = sku;
        this.skuOld = skuOld;
        this.repeatCount = repeatCount;
    }

    public void setUriLarge(String uriLarge) {
        this.uriLarge = uriLarge;
    }

    public String getUriPreview() {
        return uriPreview;
    }

    public void setUriPreview(String uriPreview) {
        this.uriPreview = uriPreview;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSkuOld() {
        return skuOld;
    }

    public void setSkuOld(String skuOld) {
        this.skuOld = skuOld;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }
}
