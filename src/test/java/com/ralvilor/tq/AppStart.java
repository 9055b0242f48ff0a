/*
 * Reads the calls file into lines and handles each line that is neither blank nor a comment in
 * turn. A line can be a synchronous bridge call, an async call, a result returned to the activity,
 * or a firing of alarms. After each line, any callbacks the shadow bridge has queued are printed,
 * and the pendingCallbacks count decides how long to wait for them.
 */
package com.ralvilor.tq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import gms.nativeBridge.NativeBridge;
import gms.nativeBridge.ShadowNativeBridge;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: plays the engine's part. Starts AppActivity on a device with Play services, then runs
 * the calls file given by -Dcalls=FILE line by line (see README.md) and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeBridge.class)
public class AppStart {
    /**
     * Counts async calls sent but not yet answered; while it is above zero, printCallbacks waits
     * for more instead of only draining what is queued.
     */
    private int pendingCallbacks;

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installed after setup, so onCreate itself runs before the package exists, and only later
        // calls see Play services.
        shadowOf(activity.getPackageManager()).installPackage(playServices);

        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls")));
        for (int number = 1; number <= lines.size(); number++) {
            // Splits into at most three words: the command, a name and the untouched rest, so
            // async fb_login {} gives async, fb_login and {}.
            String[] words = lines.get(number - 1).trim().split("\\s+", 3);
            // A blank line trims to an empty string, and splitting that yields a single empty
            // word.
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + lines.get(number - 1).trim());
            if (words[0].equals("async")) {
                pendingCallbacks++;
                // The line number is the callback id, so a printed callback can be matched to the
                // line that caused it.
                NativeBridge.callAsync(words[1], words.length > 2 ? words[2] : "{}", number);
            } else if (words[0].equals("result")) {
                returnResult(activity, words[1], words.length > 2 ? words[2] : "{}");
            } else if (words[0].equals("alarms")) {
                fireAlarms(activity);
            } else {
                // Here the whole rest of the line is the parameters, not words[1]: for fb_getSign
                // {"a": 1} the split gives {"a": and 1}, but the substring keeps {"a": 1}.
                String params = words.length > 1 ? lines.get(number - 1).trim().substring(words[0].length()).trim() : "{}";
                System.out.println(NativeBridge.call(words[0], params));
            }
            // Waits up to 3 seconds per callback after each line, and up to 10 seconds at the end
            // for any still due.
            printCallbacks(3);
        }
        printCallbacks(10);
    }

    /** The sign-in screen's part: returns the activity last started for result. */
    private static void returnResult(Activity activity, String code, String extrasText) throws Exception {
        ShadowActivity shadowActivity = shadowOf(activity);
        // Takes the next activity started for result, which an earlier call is expected to have
        // started.
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        if (started == null) {
            System.out.println("no activity was started for result");
            return;
        }
        Intent data = new Intent();
        JSONObject extras = new JSONObject(extrasText);
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            // JSON numbers go in as long extras, so a millisecond expiry time fits; every other
            // value becomes a string.
            if (value instanceof Number) {
                data.putExtra(key, ((Number) value).longValue());
            } else {
                data.putExtra(key, value.toString());
            }
        }
        // OK gives RESULT_OK and any other code gives RESULT_CANCELED; the result goes back
        // against the intent that was started.
        shadowActivity.receiveResult(started.intent, code.equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** Android's part: fires every alarm that is set and prints the notifications then posted. */
    private static void fireAlarms(Activity activity) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        // Runs what is queued on the main looper, so receivers triggered by the alarms can post
        // their notifications before they are listed.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            // Prints each posted notification by id with its title and text.
            System.out.println("notification " + posted.getId() + ": " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
        }
    }

    /** Prints the callbacks that have come, waiting up to seconds for each while any is still due. */
    private void printCallbacks(int seconds) throws InterruptedException {
        String callback;
        // With nothing pending the timeout is zero, so only callbacks already queued are printed;
        // each one printed lowers the count.
        while ((callback = ShadowNativeBridge.callbacks.poll(pendingCallbacks > 0 ? seconds : 0, TimeUnit.SECONDS)) != null) {
            pendingCallbacks--;
            System.out.println("callback " + callback);
        }
    }
}
