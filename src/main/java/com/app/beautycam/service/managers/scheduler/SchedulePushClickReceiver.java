/*
 * Acts on a tap on a scheduled push. It reads the push type and either cancels the schedule or
 * brings HomeActivity forward and opens the follow-up screen for that type. The sale type also
 * moves the upgrade banner into its sale state in SettingsApp and broadcasts a pro-button refresh.
 * Type values that match no branch do nothing.
 */
package com.app.beautycam.service.managers.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.beautycam.BaseApplication;
import com.app.beautycam.service.managers.NewsManager;
import com.app.beautycam.service.model.Config;
import com.app.beautycam.service.model.UpgradeBannerModel;
import com.app.beautycam.ui.HomeActivity;
import com.app.beautycam.ui.edit.view.upgrade.UpgradeBannerActivity;
import com.app.beautycam.ui.shop.ShopActivity;
import com.app.beautycam.utils.SettingsApp;

public class SchedulePushClickReceiver extends BroadcastReceiver {

    private static final String TAG = "SchedulePushClickReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Defaults to 0, which is TYPE_START_APP, so an intent without the extra just opens the
        // app.
        int pushType = 0;
        if (intent != null && intent.getExtras() != null) {
            pushType = intent.getExtras().getInt("pushType", 0);
        }

        Log.i(TAG, "onReceive pushType=" + pushType);

        Intent intentHome = new Intent(BaseApplication.getInstance(), HomeActivity.class);
        intentHome.setAction(Intent.ACTION_MAIN);
        intentHome.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is required to start an activity from the application context. REORDER_TO_FRONT
        // brings an existing HomeActivity forward instead of stacking a new one.
        intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentHome.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (pushType == Config.PushConfig.TYPE_CLEAR) {//vyzov na otmenu otlozhennoy scheduly
            // Cancelling also disables the boot receiver, so nothing returns after a reboot until
            // updateSchedules runs again.
            ScheduleManager manager = new ScheduleManager(context);
            manager.cancelSchedules();

        } else if (pushType == Config.PushConfig.TYPE_START_APP) {//ustanovlena tolko formula otkrysti app
            BaseApplication.getInstance().startActivity(intentHome);

        } else if (pushType == Config.PushConfig.TYPE_SHOW_BANNER) {//vyzvat banner
            BaseApplication.getInstance().startActivity(intentHome);
            UpgradeBannerActivity.showFromPush(BaseApplication.getInstance());

        } else if (pushType == Config.PushConfig.TYPE_START_SALE) {//vyzvat banner + Sale

            // Runs first so the model is already saved when the home screen and banner start and
            // when the pro-button broadcast is sent.
            startSaleImmediate(context);
            BaseApplication.getInstance().startActivity(intentHome);
            UpgradeBannerActivity.showFromPush(BaseApplication.getInstance());
            context.sendBroadcast(new Intent("com.app.beautycam.ui.edit.EVENT_UPDATE_PRO_BUTTON"));
        } else if (pushType == Config.PushConfig.TYPE_SHOW_FILTERS_SHOP) {//vyzvat magazin
            BaseApplication.getInstance().startActivity(intentHome);
            ShopActivity.showFromPush(BaseApplication.getInstance());
        } else if (pushType == Config.PushConfig.TYPE_SHOW_NEWS) {//vyzvat novosti

            // Read before startActivity, so it tells whether the resume listener's started count
            // was above zero before this launch; news is checked only in that case.
            boolean isMewsManagerShowNeed = BaseApplication.getInstance().getActivityResumeAdListener().getStarted() > 0;

            BaseApplication.getInstance().startActivity(intentHome);

            if (isMewsManagerShowNeed) {
                new NewsManager().checkNews(context, true);
            }
        }
    }

    /**
     * Puts the banner straight into its sale state. The shown counter is set one past
     * showsBeforeSale (3 gives 4), the sale start time is stamped with now, and the model is saved
     * back. Nothing happens when no model is stored.
     */
    private void startSaleImmediate(Context context) {
        SettingsApp settingsApp = new SettingsApp(context);
        UpgradeBannerModel bannerModel = settingsApp.getUpgradeBannerModel();
        if (bannerModel != null) {
            //nujno pokazat bazge posledniy show no sale, esli budet ya
            int showsBeforeSale = bannerModel.getShowsBeforeSaleValue();
            settingsApp.setUpgradeBannerShows(showsBeforeSale + 1);

            bannerModel.setSaleStartTime(System.currentTimeMillis());
            settingsApp.setUpgradeBannerModel(bannerModel);
        }
    }
}
