/*
 * Counts activities between onStartBase and onStopBase calls. When an activity starts while none
 * are started, after an earlier start or stop, and more than MAX_TIME_DIFF milliseconds since the
 * last one, it asks that activity to show a resume ad.
 */
package com.app.beautycam.service.managers.activity;

import android.app.Activity;

import com.app.beautycam.ui.BaseActivity;

public class ActivityRessumeAdListener implements IActivityResumeAdListener{

    private int started = 0;
    private long lastStartTime = 0;

    public ActivityRessumeAdListener() {

    }

    @Override
    public int getStarted(){
        return started;
    }

    public void onStartBase(Activity activity) {
        long timeDiff = System.currentTimeMillis() - this.lastStartTime;
        // Example: with the last stop at t=0, a start at t=600001 with started at 0 qualifies. The
        // very first start never does, because lastStartTime is still 0.
        boolean valid = started == 0 && lastStartTime != 0 && timeDiff > MAX_TIME_DIFF;
        if(valid && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showAdsOnRessume();
        }
        started ++;
        lastStartTime = System.currentTimeMillis();
    }

    public void onStopBase(Activity baseActivity) {
        started --;
        lastStartTime = System.currentTimeMillis();
    }


}
