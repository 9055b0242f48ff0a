/*
 * Builds and posts a notification when an alarm broadcast arrives, reading its id, title, text and
 * package name from the intent extras. Subclasses supply the large and small icon resources, the
 * Activity opened on tap, and optionally a custom content view. On Android O and later, a channel
 * is created per notification id and named after the title. Null and runtime errors are logged
 * rather than rethrown, so a malformed broadcast produces a log line and no notification.
 */
package gms.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

public abstract class BaseAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

            // A broadcast without extras makes data null, and the resulting NullPointerException
            // is caught below. getInt yields 0 when "notifId" is absent.
            Bundle data = intent.getExtras();
            int id = data.getInt("notifId");
            String text = data.getString("text");
            String title = data.getString("title");
            String packageName = data.getString("packageName");

            // SINGLE_TOP reuses the activity instance already at the top of the stack instead of
            // stacking a new copy.
            Intent notificationIntent = new Intent(context, getActivityClass());
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Bitmap img = BitmapFactory.decodeResource(context.getResources(), getIcon());
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // For example, id 7 gives "notification_channel_7". Creating a channel whose id
                // already exists does not duplicate it.
                String NOTIFICATION_CHANNEL_ID = "notification_channel_" + id;
                notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
            }
            else
            {
                builder = new Notification.Builder(context);
            }
            // The id serves as the request code, so each id gets its own PendingIntent.
            // FLAG_ONE_SHOT lets that intent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            builder
                    .setContentTitle(title)
                    .setContentText(text)
                    .setLargeIcon(img)
                    .setSmallIcon(getSmallIcon())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            RemoteViews contentView = createCustomNotificationView(packageName, title, text);
            if(contentView != null)
            {
                builder.setContent(contentView);
            }

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Reusing an id replaces the notification already shown under that id.
            notificationManager.notify(id, notification);

            Log.i("AlarmReceiver", "notification sended: " + title + " " + text);
        }
        catch (NullPointerException e)
        {
            Log.e("AlarmReceiver", e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
        }
        catch (RuntimeException ex)
        {
            Log.e("AlarmReceiver", ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString());
        }
    }

    /**
     * Returning null keeps the standard layout built above; subclasses override this to supply
     * their own RemoteViews.
     */
    protected RemoteViews createCustomNotificationView(String packageName, String title, String message)
    {
        return null;
    }

    /**
     * Resource ids decoded as the large icon and set as the small icon.
     */
    protected abstract int getIcon();
    protected abstract int getSmallIcon();
    protected abstract Class<? extends Activity> getActivityClass();
}
