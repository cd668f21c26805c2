/*
 * Applies the same counting and resume-ad rule as ActivityRessumeAdListener, but Application
 * lifecycle callbacks drive it: onActivityStarted and onActivityStopped feed the private counters.
 * It counts nothing until it is registered with the Application, and its other lifecycle callbacks
 * do nothing.
 */
package com.app.beautycam.service.managers.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.app.beautycam.ui.BaseActivity;

public class ActivityRessumeAdListener4 implements IActivityResumeAdListener, Application.ActivityLifecycleCallbacks{

    private int started = 0;
    private long lastStartTime = 0;

    public ActivityRessumeAdListener4() {

    }

    @Override
    public int getStarted(){
        return started;
    }

    /**
     * Does nothing, because counting here comes only from onActivityStarted, so a direct call
     * leaves started unchanged.
     */
    @Override
    public void onStartBase(Activity activity) {


    }

    @Override
    public void onStopBase(Activity baseActivity) {

    }

    /**
     * The ad fires only when started goes up from zero, after at least one earlier start or stop,
     * and after a gap above MAX_TIME_DIFF. Every start and stop resets lastStartTime, so the gap
     * is measured from the latest of either.
     */
    private void onStart(Activity activity) {
        long timeDiff = System.currentTimeMillis() - this.lastStartTime;
        boolean valid = started == 0 && lastStartTime != 0 && timeDiff > MAX_TIME_DIFF;

        if(valid && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showAdsOnRessume();
        }
        started ++;
        lastStartTime = System.currentTimeMillis();
    }

    /**
     * Pairs with onStart, so after equal numbers of starts and stops started is back at 0 and the
     * next start can qualify for an ad.
     */
    private void onStop(Activity activity) {
        started --;
        lastStartTime = System.currentTimeMillis();
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {


    }

    @Override
    public void onActivityStopped(Activity activity) {
        onStop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {


    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }
}
