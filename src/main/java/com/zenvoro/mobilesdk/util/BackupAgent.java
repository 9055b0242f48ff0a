package com.zenvoro.mobilesdk.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class BackupAgent extends BackupAgentHelper {
    // A key to uniquely identify the set of backup data
    static final String MY_PREFS_BACKUP_KEY = "zenvoro_game_prefs";

    @Override
    public void onCreate() {
        try {
            Bundle metaData = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String backupName = metaData != null ? metaData.getString("com.zenvoro.backup_name", "no-value") : "no-value";
            // If the manifest has no meta-data or no "com.zenvoro.backup_name" entry, no helper is
            // registered, so nothing is backed up or restored.
            if(backupName.compareTo("no-value") == 0)
                return;
            // The meta-data value names the SharedPreferences file to back up, and
            // MY_PREFS_BACKUP_KEY keys it in the backup set.
            SharedPreferencesBackupHelper backup_helper = new SharedPreferencesBackupHelper(this, backupName);
            addHelper(MY_PREFS_BACKUP_KEY, backup_helper);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
