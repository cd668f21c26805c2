/*
 * Checks the local push the server's config plans, end to end against the test API server. Two
 * home launches store the config and the priced offer and then plan two alarms; firing the earlier
 * one counts a show and posts a notification, and its tap starts home and then the banner. The
 * second test sends taps straight to the click receiver with several push types, checking which
 * screens start, the banner's show count and sale start, and how rescheduling, a boot broadcast
 * and type -1 change the alarm set. One Robolectric application, its settings and the shadow alarm
 * manager are shared by the tests and helpers.
 */
package com.app.beautycam.service.managers.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.service.model.UpgradeBannerModel;
import com.app.beautycam.ui.HomeActivity;
import com.app.beautycam.ui.edit.view.upgrade.UpgradeBannerActivity;
import com.app.beautycam.ui.shop.ShopActivity;
import com.app.beautycam.utils.SettingsApp;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

/** The local push the server's config plans: alarms, the notification they show, and where its tap leads. */
public class ScheduledPushTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsApp settings = new SettingsApp(app);
    /**
     * Shadow of the application's alarm service; both tests count its scheduled alarms.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** The upgrade offer with the store's prices, as the billing query leaves it. */
    private void storeThePricedUpgradeOffer() throws Exception {
        // The {{server}} placeholder in the server's upgrade data is replaced before parsing, so
        // the stored offer holds local addresses.
        String json = new String(Files.readAllBytes(Paths.get(ApiServer.DEFAULT_DATA, "upgrade.json")), "UTF-8");
        settings.setUpgradeBannerModel(new Gson().fromJson(json.replace("{{server}}", "http://localhost"), UpgradeBannerModel.class));
    }

    @Test
    public void plannedPushShowsTheServersMessageAndItsTapOpensTheBanner() throws Exception {
        // Taken before the launches so the first alarm can be checked at one day from now.
        long now = System.currentTimeMillis();
        // the first launch stores the server's config and the offer at the store's prices; the next plans the push
        startHome();
        // Waits for a positive upgrade price as well, not just for a stored offer.
        assertTrue(idleUntil(() -> settings.getConfig() != null && settings.getUpgradeBannerModel() != null
                && settings.getUpgradeBannerModel().getPriceUpgrade() > 0, 10000));
        startHome();
        assertTrue(idleUntil(() -> alarms.getScheduledAlarms().size() == 2, 10000));
        started(); // the launches' own screens (the server's news)
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        // 86400 * 1000L is one day in milliseconds; the 60000 delta allows a minute for the time
        // the launches took.
        assertEquals(now + 86400 * 1000L, first.getTriggerAtMs(), 60000.0);

        // Firing the alarm and idling the main looper lets the receiver run, posting the
        // notification and raising the show count from 0 to 1.
        alarms.fireAlarm(first);
        ShadowLooper.idleMainLooper();
        assertEquals(1, settings.getSchedulePushShowsCount());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("All filter packs in one bundle: have a look!",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the notification's pending intent acts as the user's tap.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        // started() was drained just after the launches, so only the tap's screens remain: home
        // first, then the banner.
        assertEquals(Arrays.asList(HomeActivity.class, UpgradeBannerActivity.class), started());
    }

    @Test
    public void tapRoutesByPushType() throws Exception {
        // Tap type 1 below reads and updates the stored offer, so it is stored before any tap.
        storeThePricedUpgradeOffer();
        // Type 0 starts only home; type 3 below starts home and then the shop.
        tap(0);
        assertEquals(Arrays.asList(HomeActivity.class), started());
        tap(3);
        assertEquals(Arrays.asList(HomeActivity.class, ShopActivity.class), started());

        // a sale starts now: the banner's shows pass the count before the sale
        tap(1);
        assertEquals(Arrays.asList(HomeActivity.class, UpgradeBannerActivity.class), started());
        assertEquals(4, settings.getUpgradeBannerShows());
        // The tap sets the sale start to about the tap's time, checked within a minute.
        long saleStart = settings.getUpgradeBannerModel().getSaleStartTime();
        assertTrue(Math.abs(System.currentTimeMillis() - saleStart) < 60000);

        // No push config has been stored in this test yet, so updating the schedules plans no
        // alarm.
        new ScheduleManager(app).updateSchedules();
        assertEquals(0, alarms.getScheduledAlarms().size());
        settings.setPushConfig(new Gson().fromJson("{\"id\":1,\"message\":\"m\",\"fTime\":60,\"sTime\":120,\"countShows\":1,\"type\":2}",
                com.app.beautycam.service.model.Config.PushConfig.class));
        // The boot broadcast replans from the push config just stored, giving two alarms.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Type -1 removes both planned alarms.
        tap(-1);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /** The screens started since the last call, oldest first. */
    private List<Class<?>> started() throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        // Robolectric hands back the most recent start first, so each class is inserted at the
        // front to give oldest first; the loop also empties the queue.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            classes.add(0, Class.forName(intent.getComponent().getClassName()));
        }
        return classes;
    }

    private void tap(int pushType) {
        // Targets the click receiver directly with only the push type extra, so routing is tested
        // without a notification.
        app.sendBroadcast(new Intent(app, SchedulePushClickReceiver.class).putExtra("pushType", pushType));
        ShadowLooper.idleMainLooper();
    }
}
