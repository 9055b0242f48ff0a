/*
 * Supplies the base alarm receiver with the activity to open and the small and large drawable
 * icons for its notifications.
 */
package com.ralvilor.tq;

import android.app.Activity;

import gms.notifications.BaseAlarmReceiver;

public class AlarmReceiver extends BaseAlarmReceiver {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return AppActivity.class;
    }

    @Override
    protected int getSmallIcon() {
        return R.drawable.icon_notif;
    }

    @Override
    protected int getIcon() {
        return R.drawable.icon;
    }
}
