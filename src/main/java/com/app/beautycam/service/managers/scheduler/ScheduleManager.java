/*
 * Plans the two delayed push alarms and removes them. updateSchedules always cancels first, then
 * checks isScheduleNeed against SettingsApp state. Only when that check passes does it set two RTC
 * alarms, whose PendingIntents carry the current push config as JSON, and enable
 * ScheduleBootReceiver so a reboot reschedules them. cancelSchedules disables that receiver again,
 * and the alarms fire ScheduleAlarmReceiver.
 */
package com.app.beautycam.service.managers.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.app.beautycam.service.model.Config;
import com.app.beautycam.service.model.UpgradeBannerModel;
import com.app.beautycam.utils.SettingsApp;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduleManager {

    /**
     * Extra key under which the push config JSON travels to ScheduleAlarmReceiver.
     */
    public static final String KEY_PUSH_CONFIG = "pushConfig";
    private static final String TAG = "ScheduleManager";
    private Context context;
    private AlarmManager alarmManager;
    /**
     * The two PendingIntents differ only in request code, 0 and 1, which lets both alarms exist at
     * once; they carry identical extras.
     */
    private PendingIntent alarmIntent1;
    private PendingIntent alarmIntent2;

    public ScheduleManager(Context context) {
        this.context = context;

        // Built at construction so both intents are non-null before any other call.
        createIntents(context);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void cancelSchedules() {
        Log.i(TAG, "cancelSchedules");

        if (context != null) {
            if (alarmManager != null) {
                // Rebuilt so the cancel calls target PendingIntents that match the registered
                // ones; PendingIntent matching ignores extras, so the current config JSON does not
                // affect it.
                createIntents(context);

                alarmManager.cancel(alarmIntent1);
                alarmManager.cancel(alarmIntent2);
                // Cancelling the PendingIntents themselves, not only the alarms, makes the next
                // getBroadcast with flags 0 create fresh ones holding the current JSON instead of
                // returning the old ones with their old extras.
                alarmIntent1.cancel();
                alarmIntent2.cancel();

            }

            // hide boot listener
            setBootReceiverState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        }
    }

    private void createIntents(Context context) {
        Intent intent = new Intent(context, ScheduleAlarmReceiver.class);
        String json = new Gson().toJson(new SettingsApp(context).getPushConfig());
        intent.putExtra(ScheduleManager.KEY_PUSH_CONFIG, json);

        alarmIntent1 = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmIntent2 = PendingIntent.getBroadcast(context, 1, intent, 0);
    }

    /**
     * Returns true only when nothing is unlocked as all-free, the push config has both delays, a
     * type other than TYPE_CLEAR and a non-empty message, and fewer shows have been counted than
     * countShows allows. A null countShows counts as 0, so that case never passes. The upgrade
     * banner model must also be complete, not bought, and set to show its pro button.
     */
    private boolean isScheduleNeed() {
        boolean is = false;
        SettingsApp settingsApp = new SettingsApp(context);

        boolean isAllFree = settingsApp.isAllFree();
        if (!isAllFree) {
            boolean isProductsFree = settingsApp.isProductsFree();


            Config.PushConfig pushConfig = settingsApp.getPushConfig();
            if (pushConfig != null
                    && pushConfig.getfTime() != null
                    && pushConfig.getsTime() != null
                    && pushConfig.getType() != -1
                    && !TextUtils.isEmpty(pushConfig.getMessage())
                    && settingsApp.getSchedulePushShowsCount() < pushConfig.getCountShowsValue()) {

                UpgradeBannerModel model = settingsApp.getUpgradeBannerModel();
                if (model != null
                        && !model.isBuyed()
                        && !model.isByedAll()
                        && !TextUtils.isEmpty(model.getCurrency())
                        && !(model.getPriceSubItems() <= 0)
                        && !(model.getPriceUpgrade() <= 0)
                        && !(model.getPriceUpgradeSale() <= 0)
                        && model.getProducts() != null
                        && model.getProducts().size() > 0
                        && model.isProButtonShow()
                        && !model.isInstalledAndFreeAll(context)
                        ) {
                    is = true;
                }
            }
        }
        return is;
    }

    private void setBootReceiverState(int state) {
        ComponentName receiver = new ComponentName(context, ScheduleBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
    }

    public void updateSchedules() {
        // Clears both alarms and disables the boot receiver first, so a failed check leaves
        // nothing scheduled.
        cancelSchedules();
        Log.i(TAG, "updateSchedules");

        if (isScheduleNeed()) {
            SettingsApp settingsApp = new SettingsApp(context);
            Config.PushConfig pushConfig = settingsApp.getPushConfig();

            // set the alarms here
            long currentTimeMillis = System.currentTimeMillis();

            // fTime 3600 puts alarm 1 one hour after this call. After a reboot the boot receiver
            // calls this method again, so both delays restart from that moment.
            long alarmPlan1Milis = currentTimeMillis + pushConfig.getfTime() * 1000;
            long alarmPlan2Milis = currentTimeMillis + pushConfig.getsTime() * 1000;

            Log.i(TAG, "updateSchedules alarm1 plan at " + new SimpleDateFormat().format(new Date(alarmPlan1Milis)));
            Log.i(TAG, "updateSchedules alarm2 plan at " + new SimpleDateFormat().format(new Date(alarmPlan2Milis)));

            createIntents(context);

            // Wall-clock alarms, fTime / sTime seconds from now.
            alarmManager.set(AlarmManager.RTC, alarmPlan1Milis, alarmIntent1);
            alarmManager.set(AlarmManager.RTC, alarmPlan2Milis, alarmIntent2);

            // enable the bootReceiver so that alarms are set after boot
            setBootReceiverState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        }
    }

}
