/*
 * Schedules and cancels local notifications through AlarmManager and fetches a push token,
 * exposing all three operations to NativeBridge. init must run first: it stores the context,
 * receiver class and default title in static fields that every other method reads, then registers
 * the bridge functions. A scheduled alarm broadcasts to receiverClass with the "text", "title",
 * "notifId" and "packageName" extras that BaseAlarmReceiver reads. The tag acts as the
 * PendingIntent request code and as the notification id, so one tag identifies one alarm.
 */
package gms.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import gms.nativeBridge.NativeBridge;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsService
{
    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * checkPlayServices casts this to Activity when showing its dialog.
     */
    private static Context context;
    private static Class<? extends BroadcastReceiver> receiverClass;
    private static String notifTitle;

    public static void init(Context context, Class<? extends BroadcastReceiver> receiverClass, String notifTitle)
    {
        NotificationsService.context = context;
        NotificationsService.receiverClass = receiverClass;
        NotificationsService.notifTitle = notifTitle;


        // Expects params such as {"title":"","text":"Hi","delay":3600,"tag":5}. A missing or
        // mistyped key prints the JSONException and schedules nothing, yet the caller still
        // receives an empty object.
        NativeBridge.registerFunction("notifications_init", (JSONObject params) -> {
            try
            {
                String title = params.getString("title");
                String text = params.getString("text");
                int delay = params.getInt("delay");
                int tag = params.getInt("tag");
                NotificationsService.initLocalNotification(title, text, delay, tag);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return new JSONObject();
        });


        NativeBridge.registerFunction("notifications_cancel", (JSONObject params) -> {
            try
            {
                int tag = params.getInt("tag");
                NotificationsService.cancelLocalNotifications(tag);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return new JSONObject();
        });

        // The result holds either "token" or "error", never both. A JSONException from put would
        // return whatever was added before it.
        NativeBridge.registerFunction("notifications_remote", (JSONObject params) -> {
            JSONObject result = new JSONObject();
            try
            {
                String error = null;
                if(NotificationsService.checkPlayServices())
                {
                    String token = NotificationsService.registerForRemoteNotifications();
                    if(token != null)
                    {
                        result.put("token", token);
                    }
                    else
                    {
                        error = "Token is null";
                    }
                }
                else
                {
                    error = "Play services is unavailable";
                }
                if(error != null)
                {
                    result.put("error", error);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return result;
        });
    }

    public static void initLocalNotification(String taskTitle, String taskText, int timeoutSec, int tag)
    {
        Intent intent = new Intent(context, receiverClass);

        // The fire time is now plus timeoutSec in device local time. At 20:30, a delay of 3600
        // gives 21:30 and is scheduled. A delay of 7200 gives 22:30, so the request is dropped,
        // not deferred, and any earlier alarm with the same tag stays in place.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, timeoutSec);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Do not schedule notifications that would fire at night
        if(hour >= 22 || hour < 9)
        {
            return;
        }


        intent.putExtra("text", taskText);
        // A null or empty title falls back to the default passed to init.
        intent.putExtra("title", ((taskTitle == null || taskTitle.isEmpty()) ? notifTitle : taskTitle));
        intent.putExtra("notifId", tag);
        intent.putExtra("packageName", context.getPackageName());

        // FLAG_CANCEL_CURRENT discards any pending intent with the same tag and receiver, so
        // rescheduling a tag replaces its earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tag, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock time. From API 19, set is inexact, so
        // delivery may be delayed.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        System.out.println("initLocalNotification");
    }

    public static void cancelLocalNotifications(int tag)
    {
        try
        {
            // Extras take no part in intent matching, so a bare intent with the same receiver
            // class and tag finds the scheduled alarm. A NullPointerException, such as from a null
            // context, is printed and the method returns normally.
            Intent intent = new Intent(context, receiverClass);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tag, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    public static String registerForRemoteNotifications()
    {
        // The bridge reports a null token as "Token is null".
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Returns true only on SUCCESS. For a user-resolvable error it first shows the resolution
     * dialog, which needs the stored context to be an Activity. Any RuntimeException, including a
     * failed cast, yields false.
     */
    public static boolean checkPlayServices()
    {
        try
        {
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (resultCode != ConnectionResult.SUCCESS)
            {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode))
                {
                    GoogleApiAvailability.getInstance().getErrorDialog((Activity) context, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
                return false;
            }
            return true;
        }
        catch (RuntimeException ex)
        {
            return false;
        }
    }
}
