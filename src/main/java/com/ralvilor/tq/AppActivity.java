/*
 * Initialises the app's bridge services against this activity once it is created, and relays
 * activity results to the Facebook service; this is how a sign-in screen started for result
 * reports back.
 */
package com.ralvilor.tq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import gms.buildData.BuildData;
import gms.clipboard.Clipboard;
import gms.deviceInfo.DeviceInfo;
import gms.facebook.FacebookService;
import gms.notifications.NotificationsService;

/**
 * The launcher activity: registers every bridge function the engine calls and hands activity
 * results on to the Facebook sign-in.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BuildData.init(this);
        Clipboard.init(this);
        DeviceInfo.init(this);
        FacebookService.init(this);
        // Notifications also receive the alarm receiver class and the app name, which is read from
        // resources.
        NotificationsService.init(this, AlarmReceiver.class, getString(R.string.app_name));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on whatever their request code, after the superclass has handled
        // them.
        FacebookService.onActivityResult(requestCode, resultCode, data);
    }
}
