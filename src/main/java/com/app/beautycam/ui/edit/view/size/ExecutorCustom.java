/*
 * Runs Runnables on one background-priority HandlerThread. start() must come before addRunnable or
 * removeRunnable, which both throw IllegalArgumentException while no handler exists. stop() quits
 * the thread's looper and clears the handler. After that, isStarted() is false and a new start()
 * builds a fresh thread.
 */
package com.app.beautycam.ui.edit.view.size;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

public class ExecutorCustom {

    public static final String TAG = "ExecutorCustom";
    private Handler handlerAsynch;
    private HandlerThread handlerThread;


    /**
     * delay is in milliseconds and is handed to Handler.postDelayed on the worker thread's looper.
     */
    public void addRunnable(Runnable task, int delay) {

        if (handlerAsynch == null) {
            Log.e(TAG, "addRunnable : Executor not start");
            throw (new IllegalArgumentException("Executor not started"));
        }

        if (task == null) {
            Log.d(TAG, "addRunnable : Runnable is null - nothing started");
        }
        this.handlerAsynch.postDelayed(task,delay);
    }

    public void removeRunnable(Runnable task) {

        if (handlerAsynch == null) {
            Log.e(TAG, "addRunnable : Executor not start");
            throw (new IllegalArgumentException("Executor not started"));
        }

        if (task == null) {
            Log.d(TAG, "addRunnable : Runnable is null - nothing removed");
        }
        this.handlerAsynch.removeCallbacks(task);
    }


    public boolean isStarted() {
        return handlerAsynch != null;
    }


    public void start() {

        // A second start() is ignored with a warning, so the existing thread and its queued tasks
        // stay in place.
        if (handlerAsynch != null) {
            Log.w(TAG, "start : Executor already started");
        } else {
            handlerThread = new HandlerThread("ExecutorCustom", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            handlerAsynch = new Handler(looper);

        }

    }


    public void stop() {

        if (handlerAsynch == null) {
            Log.d(TAG, "stop : Executor not started");
            return;
        }
        // Quitting the looper ends the thread. Tasks still waiting in its queue are not run.
        handlerThread.quit();
        this.handlerAsynch = null;
    }
}
