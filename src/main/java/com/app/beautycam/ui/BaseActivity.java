package com.app.beautycam.ui;

import android.app.Activity;
import android.content.Intent;

import com.app.beautycam.BaseApplication;
import com.app.beautycam.service.managers.activity.IActivityResumeAdListener;
import com.app.beautycam.service.managers.ads.AdsManager;
import com.app.beautycam.service.managers.ads.AdsManagerFactory;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.utils.GoogleAnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Parent of the app's screens. It tracks whether the screen is resumed, shows the resume ad,
 * tells the resume-ad listener and analytics about starts and stops, and hands every activity
 * result to the registered listeners.
 */
public class BaseActivity extends Activity {

    /**
     * True between onResume and onPause. Subclasses clear it early when they leave the screen.
     */
    protected boolean isRessumedNow = false;

    private final List<EditActivity.OnActivityResultListener> onActivityResultListeners = new ArrayList<>();
    private final List<EditActivity.OnActivityResumeListener> onActivityResumeListeners = new ArrayList<>();
    private AdsManager adsManagerResume;

    public boolean isRessumedNow() {
        return isRessumedNow;
    }

    public void addOnActivityResult(EditActivity.OnActivityResultListener listener) {
        if (listener != null && !onActivityResultListeners.contains(listener)) {
            onActivityResultListeners.add(listener);
        }
    }

    public void removeOnActivityResult(EditActivity.OnActivityResultListener listener) {
        onActivityResultListeners.remove(listener);
    }

    public void addOnActivityResumeListener(EditActivity.OnActivityResumeListener listener) {
        if (listener != null && !onActivityResumeListeners.contains(listener)) {
            onActivityResumeListeners.add(listener);
        }
    }

    /**
     * Called when the app comes back from the background after a long pause. The resume placement
     * decides the ad; with ads off or no placement nothing is shown.
     */
    public void showAdsOnRessume() {
        if (adsManagerResume != null) {
            adsManagerResume.destroyAds();
        }
        adsManagerResume = new AdsManagerFactory().createFroResume(this);
        if (adsManagerResume != null) {
            adsManagerResume.show(null);
        }
    }

    /**
     * Every result goes to each registered listener. A copy is walked, because listeners remove
     * themselves while handling it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (EditActivity.OnActivityResultListener listener : new ArrayList<>(onActivityResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (adsManagerResume != null) {
            adsManagerResume.destroyAds();
            adsManagerResume = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        isRessumedNow = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRessumedNow = true;
        for (EditActivity.OnActivityResumeListener listener : new ArrayList<>(onActivityResumeListeners)) {
            listener.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IActivityResumeAdListener resumeAdListener = getResumeAdListener();
        if (resumeAdListener != null) {
            resumeAdListener.onStartBase(this);
        }
        try {
            GoogleAnalyticsUtils.getInstance(getApplicationContext()).reportActivityStart(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        IActivityResumeAdListener resumeAdListener = getResumeAdListener();
        if (resumeAdListener != null) {
            resumeAdListener.onStopBase(this);
        }
        try {
            GoogleAnalyticsUtils.getInstance(getApplicationContext()).reportActivityStop(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private IActivityResumeAdListener getResumeAdListener() {
        BaseApplication application = BaseApplication.getInstance();
        return application == null ? null : application.getActivityResumeAdListener();
    }
}
