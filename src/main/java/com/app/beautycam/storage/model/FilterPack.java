/*
 * Plain data holder for a pack of filters. It stores identity (id, systemName, name), a cover URL,
 * ribbon colours, a display price string, a numeric price with a currency code, flags marking
 * free, try and share packs, and the Filter list. Nothing ties price to priceValue and
 * priceCurrencyCode; each is set on its own. By default a pack is not free, not a try pack and not
 * for share, with price value 0 and an empty currency code.
 */
package com.app.beautycam.storage.model;

import java.util.ArrayList;
import java.util.List;

public class FilterPack {
    private String coverUrl;
    private String name;
    private String systemName;
    private String id;
    private String price;
    private String ribbonColor;
    private String ribbonCornersColor;
    private boolean isFree = false;
    private boolean isTryPack = false;
    private boolean isForShare = false;
    private double priceValue = 0d;
    private String priceCurrencyCode = "";
    /**
     * Starts as an empty list. getFilters returns this list object itself, so changes made through
     * it alter the pack, and setFilters stores whatever reference it is given, null included.
     */
    private List<Filter> filters = new ArrayList<Filter>();

    public String getCoverUrl() {
        return coverUrl;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public double getPriceValue() {
        return priceValue;
    }

    public String getRibbonColor() {
        return ribbonColor;
    }

    public String getRibbonCornersColor() {
        return ribbonCornersColor;
    }

    public String getSystemName() {
        return systemName;
    }

    public boolean isForShare() {
        return isForShare;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isTryPack() {
        return isTryPack;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public void setForShare(boolean isForShare) {
        this.isForShare = isForShare;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setRibbonColor(String ribbonColor) {
        this.ribbonColor = ribbonColor;
    }

    public void setRibbonCornersColor(String ribbonCornersColor) {
        this.ribbonCornersColor = ribbonCornersColor;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setTryPack(boolean isTryPack) {
        this.isTryPack = isTryPack;
    }

}
