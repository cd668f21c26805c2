package com.app.beautycam.service.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.app.beautycam.service.invokers.GcmTokeInvoker;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Remote push: register asks the push client for this device's token and sends it to the push
 * service; onReceive hands each pushed message (extras text, count, sound, pushType, image) to
 * PushHandler.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GcmBroadcastReceiver";

    /**
     * The push project's sender id; a placeholder like the ad placement ids.
     */
    private static final String SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";

    /**
     * Registration blocks, so it runs in the background; the token is sent from the main thread.
     * Without a push service registration fails and nothing is sent.
     */
    public static void register(Activity activity) {
        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                } catch (Throwable e) {
                    Log.w(TAG, "push registration failed: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token) {
                if (!TextUtils.isEmpty(token)) {
                    new GcmTokeInvoker(context, null).sendToken(token);
                }
            }
        }.execute();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String messageType = GoogleCloudMessaging.getInstance(context).getMessageType(intent);
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            new PushHandler().onHandle(context, intent);
        }
    }
}
