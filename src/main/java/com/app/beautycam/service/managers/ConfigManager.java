/*
 * Keeps the locally stored config in step with the server and reads from it. updateConfig fetches
 * a Config asynchronously and, only when no error is reported, copies its parts into SettingsApp
 * in order: shop updates, plain flags, push reset, banner data, the two signed configs, then push
 * scheduling and broadcasts. getNotViewedCount and setViewed work on the product list of the
 * stored config's shop updates, which is replaced only when the server sends a newer one.
 */
package com.app.beautycam.service.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.app.beautycam.BaseApplication;
import com.app.beautycam.service.invokers.ApiListener;
import com.app.beautycam.service.invokers.ConfigGetInvoker;
import com.app.beautycam.service.managers.scheduler.ScheduleManager;
import com.app.beautycam.service.model.Config;
import com.app.beautycam.ui.pro_baner.ProBanerActivity;
import com.app.beautycam.ui.pro_baner.ProBannerData;
import com.app.beautycam.utils.SettingsApp;
import com.app.camlycore.R;

import java.util.List;

public class ConfigManager {

    private Context context;
    private SettingsApp settings;

    public ConfigManager(Context context) {
        this.context = context;
        settings = new SettingsApp(context);
    }

    public int getNotViewedCount() {
        Config config = settings.getConfig();
        // Returns 0 when the config, its shop updates or the product list is missing.
        return config != null && config.getShopUpdates() != null && config.getShopUpdates().getProducts() != null ? config.getShopUpdates().getProducts().size() : 0;
    }

    public void setViewed(String systemName) {
        Config config = settings.getConfig();
        if(config != null && config.getShopUpdates() != null && config.getShopUpdates().getProducts() != null && config.getShopUpdates().getProducts().size() > 0) {
            List<String> products = config.getShopUpdates().getProducts();
            // List.remove(Object) drops only the first match, so a duplicated name needs one call
            // per copy; the config is written back only when something was removed.
            if(products.contains(systemName)) {
                products.remove(systemName);
                settings.setConfig(config);
            }
        }
    }
    public void updateConfig() {
        ConfigGetInvoker invoker = new ConfigGetInvoker(context, new ApiListener<Config>() {

            @Override
            public void onDataLoad(Config data, Throwable error) {
                if(error == null) {
                    try {
                        ScheduleManager scheduleManager = new ScheduleManager(context);
                        Config configOld = settings.getConfig();
                        // The stored config is replaced only if none is stored, it has no shop
                        // updates, or the new shop-updates date is later. For example, stored 100
                        // and new 200 replaces it, while new 100 keeps the stored one and its
                        // viewed state. A stored config with shop updates is kept when the new one
                        // has none.
                        if(configOld == null || configOld.getShopUpdates() == null || (data.getShopUpdates() != null && configOld.getShopUpdates().getDate() < data.getShopUpdates().getDate())) {
                            settings.setConfig(data);
                        }
                        // These values are written on every successful load, whether or not the
                        // whole config was replaced above.
                        settings.setAfterProducts(data.getAfterProducts());
                        settings.setGmvToken(data.getGmvToken());
                        settings.setGmvDisabled(data.isGmvDisabled());
                        settings.setAdPlacements(data.getAdPlacements());
                        settings.setNewProBannerVisible(data.isNewProBanner());
                        settings.setOnlyPro(data.isOnlyPro());
                        Config.PushConfig oldPushConfig = settings.getPushConfig();
                        Config.PushConfig newPushConfig = data.getPushConfig();
                        // The shows count is reset only when both push configs exist and the new
                        // id is larger; when nothing is stored yet, no reset happens.
                        if(newPushConfig != null && oldPushConfig != null && newPushConfig.getIdValue() > oldPushConfig.getIdValue()) {
                            settings.setSchedulePushShowsCount(0);
                        }

                        ProBannerData layapp = data.getLayapp();

                        if (layapp != null) {
                            settings.setLayapp(layapp);

                            if (layapp != null && layapp.getImages() != null) {
                                BaseApplication.getInstance().getProImagesCacher().cacheImages(layapp.getImages());
                            }
                            ProBanerActivity.notifyUpdate(context);

                        }
                        // The two signed configs below are applied only in non-pro builds and only
                        // when isSigned(context) returns true.
                        boolean isProVersion = context.getResources().getBoolean(R.bool.isProVersion);
                        if(data != null && data.getFrConfig() != null && data.getFrConfig().isSigned(context) && !isProVersion) {
                            settings.setFrConfig(data.getFrConfig());

                            // This inner try means a failure while building or showing the dialog
                            // still lets the UnConfig step run.
                            try {
                                boolean isStatusSigned = data.getFrConfig().getStatusSigned(context);
                                // The flag is set only after show() returns, so the message
                                // appears at most once unless showing throws first.
                                if(isStatusSigned && !settings.isFrConfigMessageShowed()) {
                                    AlertDialog.Builder builder;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
                                    } else {
                                        builder = new AlertDialog.Builder(context);
                                    }

                                    builder.setMessage(R.string.home_unlock_message);
                                    builder.setNeutralButton(huhu.cat.meo.R.id.direct, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();

                                        }
                                    });
                                    builder.show();
                                    settings.setFrConfigMessageShowed(true);
                                }

                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                        }
                        if(data != null && data.getUnConfig() != null && data.getUnConfig().isSigned(context) && !isProVersion) {
                            settings.setUnConfig(data.getUnConfig());
                            int status = data.getUnConfig().getStatus();
                            // Status 0 clears both flags, 1 makes products free, 2 turns off ads,
                            // and 3 does both. Any other value leaves the earlier settings
                            // unchanged.
                            switch (status) {
                                case 0: {
                                    settings.setProductsFree(false);
                                    settings.setNoAds(false);
                                    break;
                                }
                                case 1: {
                                    settings.setProductsFree(true);
                                    settings.setNoAds(false);
                                    break;
                                }
                                case 2: {
                                    settings.setProductsFree(false);
                                    settings.setNoAds(true);
                                    break;
                                }
                                case 3: {
                                    settings.setProductsFree(true);
                                    settings.setNoAds(true);
                                    break;
                                }
                            }
                        }

                        // Existing schedules are cancelled before the new push config is saved,
                        // and scheduling runs again only after it is stored.
                        scheduleManager.cancelSchedules();
                        settings.setPushConfig(data.getPushConfig());
                        scheduleManager.updateSchedules();

                        // The broadcasts go out only if every step above succeeded, because any
                        // exception jumps to the catch. Writes made before the failure stay.
                        context.sendBroadcast(new Intent("com.app.beautycam.ui.edit.EVENT_UPDATE_PRO_BUTTON"));
                        context.sendBroadcast(new Intent("com.app.beautycam.ui.edit.PACK_BY"));

                    } catch(Throwable e) {
                        e.printStackTrace();
                    }
                }

            }

        });

        invoker.getConfig();
    }
}
