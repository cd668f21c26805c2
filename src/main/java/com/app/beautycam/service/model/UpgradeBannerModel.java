/*
 * Holds an upgrade banner's offer: prices, sale timing, display flags, images and the products it
 * sells, together with the system names the user has already purchased. The purchase checks
 * compare product ids and product system names against that purchases list, ignoring case. The
 * list is replaced through setByed or extended through addByed. isInstalledAndFreeAll loads the
 * installed filter packs, sticker groups and backgrounds from the given context and checks each
 * product against them. Nullable Integer and Long fields each have a companion getter that turns
 * null into 0.
 */
package com.app.beautycam.service.model;

import android.content.Context;

import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.ui.edit.view.size.model.BackgroundFactory;
import com.app.beautycam.ui.edit.view.size.model.BackgroundItem;
import com.app.beautycam.ui.edit.view.stickers.SvgGroup;
import com.app.beautycam.ui.edit.view.stickers.model.StickersFactory;
import com.app.beautycam.utils.SettingsApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpgradeBannerModel {
    /**
     * One item of the banner's offer. Its type is matched against the PRODUCT_TYPE constants
     * ignoring case, and its system_name is the key compared with the purchases and with installed
     * content.
     */
    public static class Product {
        public static final String PRODUCT_TYPE_BG = "bg";
        public static final String PRODUCT_TYPE_BUNDLE = "bundle";
        public static final String PRODUCT_TYPE_FILTER = "filter";
        public static final String PRODUCT_TYPE_STICKER = "sticker";

        private String binaryUrl;
        private Long fromDate;
        private Integer id;
        private String system_name;
        private String type;

        public String getBinaryUrl() {
            return binaryUrl;
        }

        /**
         * A null fromDate reads as 0, so callers always get a plain long.
         */
        public long getFromDateValue() {
            return fromDate == null ? 0L : fromDate;
        }

        public Integer getId() {
            return id;
        }

        public Integer getIdValue() {
            return id == null ? 0 : id;
        }

        public String getSystem_name() {
            return system_name;
        }

        public String getType() {
            return type;
        }

        /**
         * Two nulls count as a match. Otherwise val must be non-null and equal type ignoring case,
         * so "Filter" matches "filter", while a null type never matches a non-null val.
         */
        public boolean isType(String val) {
            return val == null && type == null || val != null && val.equalsIgnoreCase(type);
        }

        public boolean isTypeBg() {
            return isType(PRODUCT_TYPE_BG);
        }

        public boolean isTypeBundle() {
            return isType(PRODUCT_TYPE_BUNDLE);
        }

        public boolean isTypeFilter() {
            return isType(PRODUCT_TYPE_FILTER);
        }

        public boolean isTypeSticker() {
            return isType(PRODUCT_TYPE_STICKER);
        }

        public void setBinaryUrl(final String binaryUrl) {
            this.binaryUrl = binaryUrl;
        }

        public void setFromDate(final Long fromDate) {
            this.fromDate = fromDate;
        }

        public void setId(final Integer id) {
            this.id = id;
        }

        public void setSystem_name(final String system_name) {
            this.system_name = system_name;
        }

        public void setType(final String type) {
            this.type = type;
        }
    }

    /**
     * The all-packs archive of the bundle's filter packs, installed by FilterStorage.install.
     */
    private String binaryUrl;
    private Integer countsSharingsBeforeShow;
    private String currency;
    /**
     * Boxed so the setter can store null; isDisabled reads null as false.
     */
    private Boolean disabled = false;
    private Integer id;
    private boolean isProButtonShow = false;
    private boolean isShow;
    private double priceSubItems;
    private double priceUpgrade;
    private double priceUpgradeSale;
    /**
     * System names of purchased items, searched ignoring case by isProductByed. setByed copies
     * names into this same list instead of replacing it.
     */
    private List<String> purchases = new ArrayList<>();
    private String product_id;
    private String product_sale_id;
    private List<Product> products = new ArrayList<>();
    private Integer saleDuration;
    private long saleStartTime;
    private Integer showsBeforeSale;
    private String url;
    private List<String> images = new ArrayList<>();


    public UpgradeBannerModel() {
    }

    /**
     * Appends without checking for duplicates. A duplicate does no harm, because the lookup stops
     * at the first match.
     */
    public void addByed(String byed){
        purchases.add(byed);
    }

    public String getBinaryUrl() {
        return binaryUrl;
    }

    public Integer getCountsSharingsBeforeShow() {
        return countsSharingsBeforeShow;
    }

    /**
     * Like getSaleDurationValue and getShowsBeforeSaleValue, this turns a null count into 0 so
     * callers can compare it with plain ints.
     */
    public int getCountsSharingsBeforeShowValue() {
        return countsSharingsBeforeShow == null ? 0 : countsSharingsBeforeShow.intValue();
    }

    public String getCurrency() {
        return currency;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public Integer getId() {
        return id;
    }

    public int getIdValue() {
        return id == null ? 0 : id;
    }

    public double getPriceSubItems() {
        return priceSubItems;
    }

    public double getPriceUpgrade() {
        return priceUpgrade;
    }

    public double getPriceUpgradeSale() {
        return priceUpgradeSale;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_sale_id() {
        return product_sale_id;
    }

    public List<Product> getProducts() {
        return products;
    }

    public Integer getSaleDuration() {
        return saleDuration;
    }

    public int getSaleDurationValue() {
        return saleDuration == null ? 0 : saleDuration.intValue();
    }

    public long getSaleStartTime() {
        return saleStartTime;
    }

    public Integer getShowsBeforeSale() {
        return showsBeforeSale;
    }

    public int getShowsBeforeSaleValue() {
        return showsBeforeSale == null ? 0 : showsBeforeSale.intValue();
    }

    public String getUrl() {
        return url;
    }

    /**
     * True when either the regular product id or the sale product id is among the purchases. A
     * null id never matches.
     */
    public boolean isBuyed() {
        return isProductByed(product_id) || isProductByed(product_sale_id);
    }

    /**
     * A null products list gives false, while an empty list gives true because no product fails. A
     * null product or a null system name makes the result false. Example: products a and b with
     * purchases ["A"] give false, because b is not purchased.
     */
    public boolean isByedAll(){
         boolean byedAll = false;
        if(products != null){
            byedAll = true;
            for(Product product : products){
                if(product == null || product.getSystem_name() == null || !isProductByed(product.getSystem_name())){
                    byedAll = false;
                    break;
                }
            }

        }
        return byedAll;
    }

    public boolean isDisabled() {
        return disabled == null ? false : disabled.booleanValue();
    }

    /**
     * Loads the installed packs once, then checks the products in order. A null products list
     * gives false and an empty list gives true. A null product or null name stops the check with
     * false. A bundle product stops it with true whatever follows, but the products before the
     * bundle must already have passed. Every other product must pass isProductInstalledAndFree.
     */
    public boolean isInstalledAndFreeAll(Context context){
        boolean installedAndFree = false;

        List<FilterPack> filterPacks = new SettingsApp(context).getFilterPacks();
        List<SvgGroup> stickers = new StickersFactory(context).getStickers();
        List<BackgroundItem> bgs = new BackgroundFactory().getBackgroundsWithPurchases(context);
        if(getProducts() != null){
            installedAndFree = true;

            for(Product product : getProducts()){
                if(product == null  || product.getSystem_name() == null){
                    installedAndFree = false;
                    break;
                }
                if(product.isTypeBundle()){
                    installedAndFree = true;
                    break;
                }
                if(!isProductInstalledAndFree(product.getSystem_name(), filterPacks, stickers, bgs)){
                    installedAndFree = false;
                    break;
                }

            }

        }

        return installedAndFree;
    }

    public boolean isProButtonShow() {
        return isProButtonShow;
    }

    /**
     * A linear scan that skips null entries. A null systemName gives false without scanning.
     */
    private boolean isProductByed(String systemName) {
        boolean byedProduct = false;
        if (systemName != null) {
            for (String byedSystemName : purchases) {
                if (byedSystemName != null && byedSystemName.equalsIgnoreCase(systemName)) {
                    byedProduct = true;
                    break;
                }
            }
        }
        return byedProduct;
    }

    /**
     * installedAndPay records that the name matched some installed item. installedAndFree records
     * that a matching item is free: a filter pack that is not a try pack, or a free sticker group
     * or background.
     */
    private boolean isProductInstalledAndFree(String systemName, List<FilterPack> filterPacks, List<SvgGroup> stickerPacks, List<BackgroundItem> bgPacks) {
        boolean installedAndFree = false;
        boolean installedAndPay = false;
        if (systemName != null) {
            for (FilterPack filterPack : filterPacks) {
                if (filterPack != null && filterPack.getSystemName() != null && filterPack.getSystemName().equalsIgnoreCase(systemName)) {
                    installedAndPay = true;
                    if(!filterPack.isTryPack()){
                        installedAndFree = true;
                        break;
                    }
                }
            }
            for (SvgGroup svgGroup : stickerPacks) {
                if (svgGroup != null && svgGroup.getSystemName() != null && svgGroup.getSystemName().equalsIgnoreCase(systemName)) {
                    installedAndPay = true;
                    if(svgGroup.isFree()){
                        installedAndFree = true;
                        break;
                    }
                }
            }
            // A background matches on either its current sku or its old sku. Each break leaves
            // only its own loop, so the earlier loops have already run.
            for (BackgroundItem bgItem : bgPacks) {
                if (bgItem != null && bgItem.getSku() != null && bgItem.getSku().equalsIgnoreCase(systemName)) {
                    installedAndPay = true;
                    if(bgItem.isFree()){
                        installedAndFree = true;
                        break;
                    }
                }
                if (bgItem != null && bgItem.getSkuOld() != null && bgItem.getSkuOld().equalsIgnoreCase(systemName)) {
                    installedAndPay = true;
                    if(bgItem.isFree()){
                        installedAndFree = true;
                        break;
                    }
                }
            }
            // A name that matches nothing installed counts as passing. The result is therefore
            // false only when something matched and none of the matches is free. Example: a
            // sticker group that matches but is not free, with nothing else matching, gives false.
            if(!installedAndPay) installedAndFree = true;
        }
        return installedAndFree;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Copies the given names into the existing list, so later changes to the argument are not seen
     * here. A null argument makes addAll throw a NullPointerException.
     */
    public void setByed(List<String> purchases) {
        this.purchases.clear();
        this.purchases.addAll(purchases);
    }

    public void setCountsSharingsBeforeShow(final Integer countsSharingsBeforeShow) {
        this.countsSharingsBeforeShow = countsSharingsBeforeShow;
    }

    public void setCurrency(final String currency) {
        this.currency = currency;
    }

    public void setDisabled(final Boolean disabled) {
        this.disabled = disabled;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public void setPriceSubItems(final double priceSubItems) {
        this.priceSubItems = priceSubItems;
    }

    public void setPriceUpgrade(final double priceUpgrade) {
        this.priceUpgrade = priceUpgrade;
    }

    public void setPriceUpgradeSale(final double priceUpgradeSale) {
        this.priceUpgradeSale = priceUpgradeSale;
    }

    public void setProButtonShow(final boolean proButtonShow) {
        isProButtonShow = proButtonShow;
    }

    public void setProduct_id(final String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_sale_id(final String product_sale_id) {
        this.product_sale_id = product_sale_id;
    }

    /**
     * Stores the caller's list itself, not a copy. A null list makes both isByedAll and
     * isInstalledAndFreeAll return false.
     */
    public void setProducts(final List<Product> products) {
        this.products = products;
    }

    public void setSaleDuration(final Integer saleDuration) {
        this.saleDuration = saleDuration;
    }

    public void setSaleStartTime(final long saleStartTime) {
        this.saleStartTime = saleStartTime;
    }

    public void setShow(final boolean show) {
        isShow = show;
    }

    public void setShowsBeforeSale(final Integer showsBeforeSale) {
        this.showsBeforeSale = showsBeforeSale;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Replaces the list reference, which starts as an empty list.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }
}
