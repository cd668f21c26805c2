/*
 * Handles the alarm broadcasts that ScheduleManager sets. It rebuilds the push config from the
 * JSON extra, adds one to the scheduled-show count in SettingsApp, and hands a notification intent
 * to PushHandler. ScheduleManager compares this stored count against the config's show limit when
 * it decides whether to schedule again.
 */
package com.app.beautycam.service.managers.scheduler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.app.beautycam.service.gcm.PushHandler;
import com.app.beautycam.service.model.Config;
import com.app.beautycam.utils.SettingsApp;
import com.google.gson.Gson;

public class ScheduleAlarmReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "ScheduleAlarmReceiver";
    // WE BROADCAST THIS TO OURSELVES.

    @Override
    public void onReceive(Context context, Intent intentIn) {
        Log.i(TAG, "onReceive");

        // The JSON was written by ScheduleManager when the PendingIntents were built, so it holds
        // the config as it was at scheduling time, not the current one.
        String pushJson = intentIn.getExtras().getString(ScheduleManager.KEY_PUSH_CONFIG);

        if (!TextUtils.isEmpty(pushJson)) {
            Config.PushConfig config = new Gson().fromJson(pushJson, Config.PushConfig.class);
            if (config != null) {
                SettingsApp settingsApp = new SettingsApp(context);
                int shows = settingsApp.getSchedulePushShowsCount();
                // The show is counted before it is displayed, and both alarms of one schedule pass
                // through here, so one round adds two. With countShows 2, one round leaves the
                // count at 2 and the next updateSchedules sets nothing.
                settingsApp.setSchedulePushShowsCount(shows + 1);
                Log.i(TAG, "show pushType " + config.getType());
                Intent intent = new Intent();
                intent.putExtra("text", config.getMessage());
                intent.putExtra("count", "");
                intent.putExtra("sound", "true");
                intent.putExtra("pushType", String.valueOf(config.getType()));

                new PushHandler().onHandle(context, intent);
            }
        }
    }
}
