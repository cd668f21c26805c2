/*
 * Counts app crashes by wrapping the default uncaught-exception handler. init captures whatever
 * handler is installed and puts this one in its place. Each crash first increments a persisted
 * counter in SettingsApp and is then passed to the captured handler.
 */
package com.app.beautycam.service.errors;

import android.app.Application;

import com.app.beautycam.utils.SettingsApp;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler oldHandler;
    private Application application;

    public CustomUncaughtExceptionHandler(Thread.UncaughtExceptionHandler oldHandler, Application application) {
        this.oldHandler = oldHandler;
        this.application = application;
    }

    /**
     * Each call wraps the current default again, so calling it twice would count every crash
     * twice.
     */
    public static void init(Application application) {
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        CustomUncaughtExceptionHandler newHandler = new CustomUncaughtExceptionHandler(oldHandler, application);
        Thread.setDefaultUncaughtExceptionHandler(newHandler);
    }

    /**
     * Any failure while updating settings is printed and swallowed so the crash still reaches the
     * previous handler.
     */
    public void incCrashesCount() {
        if (application != null) {
            try {
                SettingsApp settings = new SettingsApp(application);
                int crashes = settings.getCrashesCount();
                crashes++;
                settings.setCrashesCount(crashes);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        incCrashesCount();
        // Without a previous handler the crash is only counted.
        if (oldHandler != null) {
            oldHandler.uncaughtException(thread, ex);
        }
    }
}
