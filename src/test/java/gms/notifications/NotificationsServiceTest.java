package gms.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralvilor.tq.AlarmReceiver;
import com.ralvilor.tq.AppActivity;
import com.ralvilor.tq.R;

import gms.nativeBridge.NativeBridge;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Seconds from now to the next time the local clock shows that hour, at least a minute away. */
    private static int secondsUntil(int hour) {
        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        if (at.getTimeInMillis() < now.getTimeInMillis() + 60000) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return (int) ((at.getTimeInMillis() - now.getTimeInMillis()) / 1000);
    }

    private static String schedule(String title, int delay, int tag) {
        return NativeBridge.call("notifications_init",
                "{\"title\":\"" + title + "\",\"text\":\"Crops are ready\",\"delay\":" + delay + ",\"tag\":" + tag + "}");
    }

    @Test
    public void aDaytimeAlarmIsSetWithItsExtrasAndTheAppTitleForAnEmptyOne() {
        int delay = secondsUntil(12);
        long expected = System.currentTimeMillis() + delay * 1000L;
        assertEquals("{}", schedule("", delay, 7));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(Math.abs(alarm.triggerAtTime - expected) < 5000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        assertEquals("Crops are ready", extras.getString("text"));
        assertEquals("TQ", extras.getString("title"));
        assertEquals(7, extras.getInt("notifId"));
        assertEquals("com.ralvilor.tq", extras.getString("packageName"));

        schedule("Farm", delay, 8);
        assertEquals("Farm", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("title"));
    }

    @Test
    public void noAlarmAtNightNorWithAMissingFieldAndCancelRemovesOne() {
        schedule("Farm", secondsUntil(23), 7);
        assertEquals("{}", NativeBridge.call("notifications_init", "{\"title\":\"Farm\",\"delay\":60,\"tag\":7}"));
        assertEquals(0, alarms.getScheduledAlarms().size());

        schedule("Farm", secondsUntil(12), 7);
        schedule("Farm", secondsUntil(12), 8);
        NativeBridge.call("notifications_cancel", "{\"tag\":7}");
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(8, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("notifId", 0));
    }

    @Test
    public void theFiredAlarmPostsTheNotification() {
        schedule("Farm", secondsUntil(12), 7);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(notifications).getNotification(7);
        assertNotNull(notification);
        assertEquals("notification_channel_7", notification.getChannelId());
        assertEquals("Farm", notifications.getNotificationChannel("notification_channel_7").getName());
        assertEquals("Farm", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Crops are ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_notif, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(AppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anIntentWithoutExtrasPostsNothing() {
        new AlarmReceiver().onReceive(context, new Intent());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("AlarmReceiver").get(0).type);
    }

    @Test
    public void remoteGivesTheTokenWithPlayServicesElseAnErrorAndTheDialog() {
        assertEquals("{\"error\":\"Play services is unavailable\"}", NativeBridge.call("notifications_remote", "{}"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(playServices);
        assertEquals("{\"token\":\"" + FirebaseInstanceId.getInstance().getToken() + "\"}",
                NativeBridge.call("notifications_remote", "{}"));
    }
}
