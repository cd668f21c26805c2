/*
 * Restores the scheduled push alarms after a reboot by asking ScheduleManager to rebuild them.
 * ScheduleManager enables this receiver only while a schedule is set and disables it on cancel.
 */
package com.app.beautycam.service.managers.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScheduleBootReceiver extends BroadcastReceiver {

    private static final String TAG = "ScheduleBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // Set the alarm here.
            ScheduleManager alarm = new ScheduleManager(context);
            alarm.updateSchedules();
        }
    }
}
