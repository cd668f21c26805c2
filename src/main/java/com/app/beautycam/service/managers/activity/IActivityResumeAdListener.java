/*
 * Sets the contract for counting started activities to decide on a resume ad. MAX_TIME_DIFF is the
 * idle gap in milliseconds, and 600000 is ten minutes.
 */
package com.app.beautycam.service.managers.activity;

import android.app.Activity;

public interface IActivityResumeAdListener {

    public static final long MAX_TIME_DIFF = 600000;

    int getStarted();
    void onStartBase(Activity baseActivity);
    void onStopBase(Activity baseActivity);
}
