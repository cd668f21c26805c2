/*
 * Turns a push message delivered as intent extras into a status bar notification. startProcessing
 * reads text, count, image URL, sound flag and push type, and drops messages with empty text. It
 * then either posts at once or first loads a small icon in the background. Tapping the
 * notification broadcasts to SchedulePushClickReceiver with the push type. Every notification uses
 * id 1, so a new push replaces the one already shown.
 */
package com.app.beautycam.service.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.app.beautycam.service.managers.scheduler.SchedulePushClickReceiver;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class PushHandler {

    /**
     * Sends a sample push through the normal path; pushType is stored as a string here, so
     * parsePushType reaches its string fallback and yields 4.
     */
    public static void testShow(Context context) {
        Intent intent = new Intent();
        intent.putExtra("text", "text");
        intent.putExtra("count", "10");
        intent.putExtra("sound", "true");
        intent.putExtra("pushType", "4");
        new PushHandler().onHandle(context, intent);
    }

    public void onHandle(Context context, Intent intent) {
        startProcessing(context, intent);
    }

    /**
     * Assumes the extras bundle is present; startProcessing checks this before calling.
     */
    public String parseImage(Intent intent) {
        String image = intent.getExtras().getString("image");
        return image;
    }

    /**
     * Removes every notification this app has posted.
     */
    private static void clearAllNotifies(Context context) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    private String parseCount(Intent intent) {
        String result = intent.getExtras().getString("count");
        return result;
    }

    /**
     * Null extras, a missing text or an empty one all come back as "", which makes startProcessing
     * drop the push.
     */
    private String parseMessage(Context context, Intent intent) {
        String message = "";
        if (intent != null && intent.getExtras() != null) {
            message = intent.getExtras().getString("text");
            if (TextUtils.isEmpty(message)) {
                message = "";
            }
        } else {
            message = "";
        }
        return message;
    }


    /**
     * Reads the push type as an int extra, falling back to a string extra.
     */
    private int parsePushType(Intent intent) {
        int pushType;
        try {
            // Bundle.getInt returns the default when the value is stored as a string, so 0 here
            // means no usable int extra and the string form is tried next.
            pushType = intent.getExtras().getInt("pushType", 0);
            if (pushType != 0) {
                return pushType;
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        // Example: the extra "4" gives 4. A missing or empty value becomes "0" and then 0. A
        // non-numeric value fails to parse and also leaves 0.
        String push = intent.getExtras().getString("pushType");
        if (TextUtils.isEmpty(push)) {
            push = "0";
        }

        pushType = 0;
        try {
            pushType = Integer.parseInt(push);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return pushType;
    }

    private boolean parseSound(Intent intent) {
        String result = intent.getExtras().getString("sound");
        // The comparison ignores case, so "TRUE" enables sound while null or any other value
        // disables it.
        return "true".equalsIgnoreCase(result);
    }

    private void showNotify(Context context, String count, boolean isSound, String message, int notifyId,
                                   Bitmap image, int pushType) {
        try {

            // Push types 1 and 2 are skipped when settings say all content or the products are
            // already free.
            if ((pushType == 1 || pushType == 2) &&
                    (new SettingsApp(context).isAllFree() || new SettingsApp(context).isProductsFree())) {
                return;
            }

            Intent startActivity = new Intent(context, SchedulePushClickReceiver.class);
            startActivity.putExtra("pushType", pushType);
            // A random request code per notification avoids reusing an earlier PendingIntent. The
            // system matches pending intents without comparing extras, and with flag 0 a match
            // would keep the older pushType.
            PendingIntent pIntent = PendingIntent.getBroadcast(context,
                    Utils.randomInt(65000), startActivity, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(pIntent);
            builder.setContentInfo(count);
            builder.setContentText(message);
            builder.setContentTitle(Utils.getApplicationName(context));
            builder.setTicker(message);
            builder.setSmallIcon(R.drawable.ic_notify);
            if (isSound) {
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            }
            if (image != null) {
                builder.setLargeIcon(image);
            }
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            // getNotification is the builder's older name for build.
            Notification n = builder.getNotification();

            NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Auto-cancel dismisses the notification once it is tapped.
            n.flags |= Notification.FLAG_AUTO_CANCEL;

            // Cancelling first and then notifying with the same id replaces any earlier
            // notification under that id.
            nMgr.cancel(notifyId);
            nMgr.notify(notifyId, n);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the image at 50 x 50 off the main thread, then posts on the main thread. Any error
     * is returned as the result instead of thrown. Anything that is not a Bitmap, including a null
     * load, falls back to a notification without a large icon.
     */
    private void showNotifyWithImage(final Context context, final String message, final String count, final String image,
                                                    final boolean isSound, final int notifyId, final int pushType) {

        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                Object result;
                try {
                    result = ImageLoader.getInstance()
                            .loadImageSync(image, new ImageSize(50, 50));
                } catch (Throwable e) {
                    result = e;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Bitmap) {
                    showNotify(context, count, isSound, message, notifyId, (Bitmap) result, pushType);
                } else {
                    showNotify(context, count, isSound, message, notifyId, null, pushType);
                }
            }
        }.execute();
    }

    private void startProcessing(final Context context, Intent intent) {
        // A null intent or missing extras is ignored without a notification.
        if (intent != null && intent.getExtras() != null) {
            final String message = parseMessage(context, intent);
            final String count = parseCount(intent);
            final String image = parseImage(intent);
            final boolean isSound = parseSound(intent);
            final int pushType = parsePushType(intent);

            if (TextUtils.isEmpty(message)) {
                return;
            }

            final boolean isCollapse = true;
            int notifyId;
            if (isCollapse) {
                // we need to collapse
                notifyId = 1;
            } else {
                notifyId = Utils.randomInt(Integer.MAX_VALUE);
            }

            // Without an image URL the notification is posted synchronously; otherwise it waits
            // for the background load.
            if (TextUtils.isEmpty(image)) {
                showNotify(context, count, isSound, message, notifyId, null, pushType);
            } else {
                showNotifyWithImage(context, message, count, image, isSound, notifyId, pushType);
            }
        }

    }

}
