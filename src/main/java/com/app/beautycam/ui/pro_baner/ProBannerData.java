package com.app.beautycam.ui.pro_baner;

import java.util.List;

/**
 * The "layapp" part of the server config: a promotion of the collage app. The JSON keys are the
 * field names.
 */
public class ProBannerData {

    private boolean enable;
    /**
     * Package names of the promoted app, tried in order when the button is pressed.
     */
    private List<String> packages;
    /**
     * True: the in-app banner (ProBanerActivity) is shown; false: the store page of appId opens.
     */
    private boolean showBanner;
    private String appId;
    /**
     * Image URLs of the banner.
     */
    private List<String> images;

    public boolean isEnable() {
        return enable;
    }

    public List<String> getPackages() {
        return packages;
    }

    public boolean isShowBanner() {
        return showBanner;
    }

    public String getAppId() {
        return appId;
    }

    public List<String> getImages() {
        return images;
    }
}
