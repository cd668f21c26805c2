/*
 * Drives the app's push receivers through broadcasts and reads back what the notification manager
 * holds. Each delivery broadcasts an intent shaped like one from the push service and then idles
 * the main looper, so the receivers have run before any assertion reads the shadow notification
 * manager. The order of steps matters: the two pushes that must be ignored go first, while no
 * notification exists yet, so anything they posted would break the emptiness check.
 */
package com.app.beautycam.service.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.service.managers.scheduler.SchedulePushClickReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import apiserver.ApiServer;

public class GcmBroadcastReceiverTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system notification service; it records the notifications the app posts so the
     * test can read them back.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** A pushed message becomes a notification whose tap carries its push type; other push events and empty texts show nothing. */
    @Test
    public void pushedMessageIsShownAsANotification() {
        deliver(push("New filters").putExtra("message_type", "deleted_messages"));
        deliver(push(""));
        // Neither a push tagged as "deleted_messages" nor one with an empty text may post a
        // notification.
        assertTrue(notifications.getAllNotifications().isEmpty());

        deliver(push("New filters"));
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("New filters", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SchedulePushClickReceiver.class.getName(), tap.getComponent().getClassName());
        // The push carries pushType as the string "3", and the tap intent must carry it as the int
        // 3; 0 is only the default when the extra is missing.
        assertEquals(3, tap.getIntExtra("pushType", 0));

        // with an image, the picture is fetched first and shown beside the text
        int port = Integer.getInteger("apiserver.port", ApiServer.DEFAULT_PORT);
        deliver(push("Sale").putExtra("image", "http://localhost:" + port + "/files/upgrade/image1.png"));
        // The image comes from the local API server on the configured port, so the notification
        // appears only after that download; the wait allows up to 10000 ms.
        assertTrue(idleUntil(() -> text(notifications.getAllNotifications()).equals("Sale"), 10000));
        assertNotNull(notifications.getAllNotifications().get(0).getLargeIcon());
    }

    /** Broadcasts the push as the push service does; the host hands it to the manifest's receivers. */
    private void deliver(Intent push) {
        app.sendBroadcast(push);
        // Runs the queued main-thread work, so receivers started by the broadcast finish before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static Intent push(String text) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("text", text).putExtra("count", "2").putExtra("sound", "true").putExtra("pushType", "3");
    }

    private static String text(List<Notification> shown) {
        // An empty list gives "", so the wait above keeps polling until a notification is posted.
        return shown.isEmpty() ? "" : shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
