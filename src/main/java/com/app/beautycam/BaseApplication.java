/*
 * Application subclass that wires up app-wide services when the process starts and exposes them
 * through a static singleton. onCreate sets the static instance first. It then initializes the
 * image loader, then crash reporting with a crash-counting handler chained on top. Next it
 * registers activity lifecycle callbacks for memory restore and ads, starts the Facebook and
 * analytics SDKs, and sends one launch event. Other classes reach shared state through
 * getInstance: a global key-value map, the ad listener and a lazily built pro-image cache.
 */
package com.app.beautycam;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import com.app.beautycam.service.errors.CustomUncaughtExceptionHandler;
import com.app.beautycam.service.invokers.ActionsTrackInvoker;
import com.app.beautycam.service.managers.AppOOMRestorer;
import com.app.beautycam.service.managers.activity.ActivityRessumeAdListener;
import com.app.beautycam.service.managers.activity.ActivityRessumeAdListener4;
import com.app.beautycam.service.managers.activity.IActivityResumeAdListener;
import com.app.beautycam.ui.pro_baner.ProImagesCacher;
import com.app.beautycam.utils.GoogleAnalyticsUtils;
import com.app.beautycam.utils.ImageDecoderSample;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
        formUri = "http://crash-reports.example/send", socketTimeout = 30000)
public class BaseApplication extends Application {

    /**
     * Disk cache limit for the image loader in bytes: 100 * 1024 * 1024 = 104,857,600, that is 100
     * MiB.
     */
    private static final int MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024;

    /**
     * Set in onCreate; getInstance returns null before that, so callers such as HandledException
     * must run after startup.
     */
    private static BaseApplication instance;

    /**
     * Process-wide map returned by reference, so every caller reads and writes the same entries.
     */
    private Map<String, Object> globalStorage = new HashMap<>();
    private IActivityResumeAdListener activityResumeAdListener;

    private ProImagesCacher proImagesCacher;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Activity lifecycle callbacks exist only from API 14, so on older devices no restorer is
     * registered.
     */
    public final static void registerOOMRestorer(Application application) {
        if (Build.VERSION.SDK_INT >= 14) {
            application.registerActivityLifecycleCallbacks(new AppOOMRestorer());
        }
    }

    public IActivityResumeAdListener getActivityResumeAdListener() {
        return activityResumeAdListener;
    }

    public Map<String, Object> getGlobalStorage() {
        return globalStorage;
    }

    /**
     * Built on the first call and reused on every later call.
     */
    public ProImagesCacher getProImagesCacher() {
        if (proImagesCacher == null) {
            proImagesCacher = new ProImagesCacher(this);
        }

        return proImagesCacher;
    }

    @Override
    public void onCreate() {

        // load AsyncTask class on the main thread before anything else uses it
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }

        super.onCreate();

        // Assigned right after super.onCreate so the singleton is available to the setup steps
        // below and to any code they start.
        instance = this;

        Utils.clearCaheDir(this);

        // The image loader must be initialized before any ImageLoader.getInstance() load, such as
        // the push handler's icon fetch.
        initImageLoader();

        // ACRA must be initialized here, before its reporter is used or its handler is wrapped by
        // the crash counter.
        initAcra();

        registerOOMRestorer(this);

        createAdListener();

        // Each third-party SDK init is wrapped so a failure there is printed and startup
        // continues.
        try {
            FacebookSdk.sdkInitialize(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        sendLaunchActions();
        try {
            // Add google Analytics
            GoogleAnalyticsUtils.init(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 14 and later the listener follows activities through lifecycle callbacks, and the
     * cast assumes ActivityRessumeAdListener4 implements them. Older devices get the other
     * implementation, which is not registered here.
     */
    private void createAdListener() {
        if (Build.VERSION.SDK_INT >= 14) {
            activityResumeAdListener = new ActivityRessumeAdListener4();
            registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) activityResumeAdListener);
        } else {
            activityResumeAdListener = new ActivityRessumeAdListener();
        }
    }

    /**
     * ACRA setup here
     */
    private void initAcra() {
        try {
            ACRA.init(this);

            // Device id and package name are attached to every later ACRA report.
            String deviceId = new SettingsApp(this).getDeviceId();
            ACRA.getErrorReporter().putCustomData("CAMLY_UID", deviceId);
            ACRA.getErrorReporter().putCustomData("REAL_PACKAGE_NAME", "com.app.beautycam");

            // Installed after ACRA.init so the crash counter wraps ACRA's default handler and
            // hands each crash on to it.
            CustomUncaughtExceptionHandler.init(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * ImageLoader setup
     */
    private void initImageLoader() {
        // Every display defaults to memory and disk caching, EXIF orientation and a solid color
        // placeholder while loading.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#d9e3e9")))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .diskCacheSize(MAX_DISK_CACHE_SIZE)
                .imageDecoder(new ImageDecoderSample(true))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Reports two flags: whether external storage is mounted and whether the app is installed on
     * it.
     */
    private void sendLaunchActions() {
        Map<String, Boolean> actions = new HashMap<>();
        actions.put("sdcard", Utils.isSdCardMounted());
        actions.put("apponsdcard", Utils.isAppOnSdCard(this));
        new ActionsTrackInvoker(this, null).send(actions);
    }
}
