/*
 * Holds the remote app configuration: ad networks and placements, unlock and free-access
 * signatures, shop updates, pro banner data and the scheduled push config. Most nested types are
 * plain data holders, and several getters turn missing (null) values into defaults so callers get
 * primitives. UnlockConfig and FreeConfig check their signature against an MD5 of a fixed prefix,
 * the device ID from SettingsApp and the status. PushConfig supplies what ScheduleManager needs to
 * plan its alarms.
 */
package com.app.beautycam.service.model;

import android.content.Context;
import android.text.TextUtils;

import com.app.beautycam.ui.pro_baner.ProBannerData;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class Config {

    /**
     * Lists start empty, so a config without them yields empty lists rather than null, unless a
     * setter is given null.
     */
    private List<AdConfig> adConfig = new ArrayList<>();
    private List<AfterProduct> afterProducts = new ArrayList<>();
    private AdPlacements adPlacements;
    private Boolean gmvDisabled = false;
    private String gmvToken = "";
    private UnlockConfig unConfig;
    private FreeConfig frConfig;
    private boolean newProBanner;
    private Float memFactor = 1f;
    private PushConfig pushConfig;
    private ProBannerData layapp;
    private boolean onlyPro;

    public List<AdConfig> getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(List<AdConfig> adConfig) {
        this.adConfig = adConfig;
    }

    public AdPlacements getAdPlacements() {
        return adPlacements;
    }

    public List<AfterProduct> getAfterProducts() {
        return afterProducts;
    }

    public FreeConfig getFrConfig() {
        return frConfig;
    }

    public String getGmvToken() {
        return gmvToken;
    }

    /**
     * A null memFactor reads as 1f.
     */
    public float getImageScaleFactor() {
        return memFactor == null ? 1f : memFactor;
    }

    public ProBannerData getLayapp() {
        return layapp;
    }

    public void setLayapp(ProBannerData layapp) {
        this.layapp = layapp;
    }

    public PushConfig getPushConfig() {
        return pushConfig;
    }

    public void setPushConfig(PushConfig pushConfig) {
        this.pushConfig = pushConfig;
    }

    public ShopUpdates getShopUpdates() {
        return shopUpdates;
    }

    public void setShopUpdates(ShopUpdates shopUpdates) {
        this.shopUpdates = shopUpdates;
    }

    public UnlockConfig getUnConfig() {
        return unConfig;
    }

    public boolean isGmvDisabled() {
        // A missing gmvDisabled reads as false.
        return gmvDisabled == null ? false : gmvDisabled;
    }

    private ShopUpdates shopUpdates;

    public boolean isNewProBanner() {
        return newProBanner;
    }

    public void setNewProBanner(boolean newProBanner) {
        this.newProBanner = newProBanner;
    }

    public boolean isOnlyPro() {
        return onlyPro;
    }

    public void setOnlyPro(boolean onlyPro) {
        this.onlyPro = onlyPro;
    }

    /**
     * One ad network entry: its identifier and its order value.
     */
    public static final class AdConfig {
        private String ident;
        private int order;

        public String getIdent() {
            return ident;
        }

        public int getOrder() {
            return order;
        }
    }

    /**
     * Ad network lists for four moments (launch, after save, resume, before save); any of them may
     * be null.
     */
    public static class AdPlacements {
        private AdPlacement launch;
        private AdPlacement aftersave;
        private AdPlacement resume;
        private AdPlacement beforesave;

        public AdPlacement getAftersave() {
            return aftersave;
        }

        public AdPlacement getBeforesave() {
            return beforesave;
        }

        public AdPlacement getLaunch() {
            return launch;
        }

        public AdPlacement getResume() {
            return resume;
        }
    }

    /**
     * Networks default to an empty list and type to "instant" when they are not set.
     */
    public static class AdPlacement {
        private List<AdConfig> networks = new ArrayList<>();
        private String type = "instant";

        public List<AdConfig> getNetworks() {
            return networks;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Unlock kinds numbered 0 to 3; getStatusInt maps a null status to 0, the value of
     * TYPE_REFUND_FREE.
     */
    public static final class UnlockConfig {
        public static final int TYPE_REFUND_FREE = 0;
        public static final int TYPE_PRODUCTS_FREE = 1;
        public static final int TYPE_NO_ADS = 2;
        public static final int TYPE_ALL_FREE = 3;

        private String sig;
        private Integer status;

        public String getSig() {
            return sig;
        }

        public void setSig(String sig) {
            this.sig = sig;
        }

        public Integer getStatus() {
            return status;
        }

        /**
         * True only when sig is non-empty and equals, ignoring case, the Utils.md5 result for
         * "paidToken" + device ID + status. A null status joins as "0", so status 3 with device ID
         * d hashes "paidToken" + d + "3".
         */
        public boolean isSigned(Context context) {
            boolean is = false;
            if (!TextUtils.isEmpty(sig)) {
                SettingsApp settingsApp = new SettingsApp(context);
                String deviceId = settingsApp.getDeviceId();
                int status = getStatusInt();
                String sigRight = Utils.md5("paidToken" + deviceId + status);
                is = sigRight.equalsIgnoreCase(sig);
            }
            return is;
        }

        private int getStatusInt() {
            return status == null ? 0 : status;
        }
    }

    /**
     * A product name with a start date; getFromDate turns a missing date into 0.
     */
    public static final class AfterProduct {

        private Long fromDate;
        private String system_name;

        public long getFromDate() {
            return fromDate == null ? 0 : fromDate;
        }

        public String getSystemName() {
            return system_name;
        }
    }

    /**
     * Uses the same signature scheme as UnlockConfig, but status is a Boolean and joins the hashed
     * string as 1 or 0.
     */
    public static final class FreeConfig {

        private String sig;
        private Boolean status;


        public String getSig() {
            return sig;
        }

        public void setSig(String sig) {
            this.sig = sig;
        }

        public Boolean getStatus() {
            return status;
        }

        public void setStatus(Boolean status) {
            this.status = status;
        }

        /**
         * True only for a matching signature and a true status; a sig that does not match gives
         * false even when status is true.
         */
        public boolean getStatusSigned(Context context) {
            if (isSigned(context)) {
                return getStatusInt() == 1;
            }
            return false;
        }

        public boolean isSigned(Context context) {
            boolean is = false;
            if (!TextUtils.isEmpty(sig)) {
                SettingsApp settingsApp = new SettingsApp(context);
                String deviceId = settingsApp.getDeviceId();
                int status = getStatusInt();
                String sigRight = Utils.md5("paidToken" + deviceId + status);
                is = sigRight.equalsIgnoreCase(sig);
            }
            return is;
        }

        /**
         * Null and false both give 0 and true gives 1. This digit goes into the signed string, so
         * a sig made for true fails once status reads false.
         */
        private int getStatusInt() {
            return status != null && status ? 1 : 0;
        }
    }

    /**
     * A shop update: a date and a list of product entries. The date has no default and may be
     * null.
     */
    public static final class ShopUpdates {

        private Long date;
        private List<String> products = new ArrayList<>();

        public Long getDate() {
            return date;
        }

        public void setDate(Long date) {
            this.date = date;
        }

        public List<String> getProducts() {
            return products;
        }

        public void setProducts(List<String> products) {
            this.products = products;
        }
    }


    /**
     * Settings for one scheduled push: the message, two delays in seconds (fTime and sTime, which
     * ScheduleManager multiplies by 1000), the number of allowed shows and the action type for a
     * tap.
     */
    public static final class PushConfig {

        /**
         * Values run from -1 to 4. TYPE_START_SALE is 1 and TYPE_SHOW_BANNER is 2, so declaration
         * order differs from numeric order.
         */
        public static final int TYPE_CLEAR = -1;//otmena otlozhenoy formuly na rabotu aplikacii
        public static final int TYPE_START_APP = 0;//ustanovka formuly na rabotu aplikacii
        public static final int TYPE_SHOW_BANNER = 2;//process (push;sale(resume)) obychniy banner
        public static final int TYPE_START_SALE = 1; //process push;sale( resume) + start Sale
        public static final int TYPE_SHOW_FILTERS_SHOP = 3;//open shop
        public static final int TYPE_SHOW_NEWS = 4; //open News


        private Integer id;
        private String message;
        private Long fTime;
        private Long sTime;
        private Integer countShows;
        private Integer type;

        public Integer getCountShows() {
            return countShows;
        }

        public void setCountShows(Integer countShows) {
            this.countShows = countShows;
        }

        /**
         * Null means 0 allowed shows, which makes ScheduleManager skip scheduling.
         */
        public int getCountShowsValue() {
            return countShows == null ? 0 : countShows;
        }

        public int getIdValue() {
            return id == null ? 0 : id;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * Null reads as 0, which is TYPE_START_APP rather than TYPE_CLEAR, so a config without a
         * type passes ScheduleManager's type check.
         */
        public int getType() {
            return type == null ? 0 : type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        /**
         * Boxed, and ScheduleManager tests it for null before multiplying.
         */
        public Long getfTime() {
            return fTime;
        }

        public void setfTime(Long fTime) {
            this.fTime = fTime;
        }

        public Long getsTime() {
            return sTime;
        }

        public void setsTime(Long sTime) {
            this.sTime = sTime;
        }

        public void setId(Integer id) {
            this.id = id;
        }
    }
}
