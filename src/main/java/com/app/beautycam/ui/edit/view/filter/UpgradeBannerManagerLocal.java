/*
 * Adds this screen's behaviour to the upgrade banner manager. On construction it registers for
 * activity results with a BaseActivity, and it shows a waiter on an EditActivity while update
 * packs are removed. When the upgrade request finishes, it reads the stored banner model. If that
 * model has images, it caches them and hops through the image cacher's handler to the main thread.
 * There it hides the waiter, tears itself down and shows the banner screen if isShowNow allows it.
 * Without a model or images, it hides the waiter and tears itself down at once.
 */
package com.app.beautycam.ui.edit.view.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.app.beautycam.BaseApplication;
import com.app.beautycam.service.managers.UpgradeBannerManager;
import com.app.beautycam.service.model.UpgradeBannerModel;
import com.app.beautycam.ui.BaseActivity;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.upgrade.UpgradeBannerActivity;
import com.app.beautycam.utils.SettingsApp;

public class UpgradeBannerManagerLocal extends UpgradeBannerManager {

    public UpgradeBannerManagerLocal(Activity activity) {
        super(activity);
        // Registration happens here at construction. The listener field is already set, because
        // instance field initializers run after super returns and before this line.
        onCreate();
    }

    private void showWaiter() {
        if (activity instanceof EditActivity) {
            ((EditActivity) activity).showWater();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).addOnActivityResult(onActivityResultListener);
    }

    @Override
    protected void removeUpDatePacks(UpgradeBannerModel model) {
        // The waiter shown here is hidden again in onUpgradeRequestFinish.
        showWaiter();
        super.removeUpDatePacks(model);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).removeOnActivityResult(onActivityResultListener);
    }

    @Override
    protected void onUpgradeRequestFinish() {
        super.onUpgradeRequestFinish();
        final UpgradeBannerModel model = new SettingsApp(activity).getUpgradeBannerModel();
        // Only a stored model that has images takes the delayed path.
        if (model != null && model.getImages() != null) {
            BaseApplication.getInstance().getProImagesCacher().cacheImages(model.getImages());
            // This post queues the step behind work already on the cacher's handler. The inner
            // post then moves it to the main thread for the UI calls.
            BaseApplication.getInstance().getProImagesCacher().getHandlerLazy().post(new Runnable() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hideWaiter();
                            // onDestroy unregisters the result listener, so this manager stops
                            // receiving activity results before the banner screen starts.
                            onDestroy();
                            if (UpgradeBannerManager.isShowNow(activity)) {
                                UpgradeBannerActivity.show(UpgradeBannerActivity.StartType.new_, activity);
                            }
                        }
                    });
                }
            });
        } else {
            hideWaiter();
            onDestroy();
        }
    }

    private void hideWaiter() {
        if (activity instanceof EditActivity) {
            ((EditActivity) activity).hideWater();
        }
    }

    /**
     * Passes results from the activity on to this manager's own onActivityResult.
     */
    private EditActivity.OnActivityResultListener onActivityResultListener = new EditActivity.OnActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            UpgradeBannerManagerLocal.this.onActivityResult(requestCode, resultCode, data);
        }
    };
}
