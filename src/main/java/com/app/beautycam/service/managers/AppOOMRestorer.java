/*
 * Uses activity lifecycle callbacks to count created, started and resumed activities, and ends the
 * app's own process once no activity has stayed started for a fixed delay. Every callback updates
 * its counter and then calls notifyCountChanged, which clears any pending kill and schedules a new
 * one only while the started count is zero.
 */
package com.app.beautycam.service.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

public class AppOOMRestorer implements Application.ActivityLifecycleCallbacks {

    protected static final String TAG = "AppOOMRestorer";

    /**
     * Only started decides the kill timer; resumed and created are only passed to log.
     */
    private int resumed = 0;
    private int started = 0;
    private int created = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so that
     * thread must have one.
     */
    private Handler handler = new Handler();

    /**
     * postDelayed takes milliseconds, so 1200000 is 20 minutes.
     */
    private static final int KILL_DELAY = 1200000;

    private Runnable runnableKill = new Runnable() {
        @Override
        public void run() {
            log("process kill");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    private void notifyCountChanged() {
        log("notifyCountChanged");

        log("resumed = " + resumed);
        log("started = " + started);
        log("created = " + created);

        // Clearing first keeps at most one kill pending and restarts the countdown on every
        // change. For example, if the last activity stops, started becomes 0 and a kill is queued;
        // if an activity starts 5 minutes later, started becomes 1 and the kill is dropped without
        // a new one.
        handler.removeCallbacks(runnableKill);
        if(started <= 0) {
            handler.postDelayed(runnableKill, KILL_DELAY);
        }
    }

    private void log(String message) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created++;
        notifyCountChanged();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        created--;
        notifyCountChanged();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
        notifyCountChanged();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        notifyCountChanged();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // No counter changes here, but if started is still 0 the 20-minute countdown begins again.
        notifyCountChanged();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        notifyCountChanged();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        notifyCountChanged();
    }
}
