/*
 * Keeps the three auto-backup values in the private backup_prefs preferences file, each read with
 * a default for a missing key. Every setter uses apply, so the new value reads back at once while
 * the disk write finishes in the background.
 */
package com.brinero.sharedpos.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The auto-backup settings: on or off, every 12 or 24 hours, and when the last auto-backup was
 * made (epoch millis, 0 for never). The home screen makes the backup at start when it is due.
 */
public class BackupHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("backup_prefs", Context.MODE_PRIVATE);
    }

    public static boolean getAutoBackupEnabled(Context context) {
        return prefs(context).getBoolean("auto_backup", false);
    }

    public static void setAutoBackupEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("auto_backup", enabled).apply();
    }

    /** 12, or 24 for any other saved value. */
    public static int getAutoBackupInterval(Context context) {
        return prefs(context).getInt("interval", 24) == 12 ? 12 : 24;
    }

    public static void setAutoBackupInterval(Context context, int hours) {
        // Stores any number as given, but only 12 reads back as 12, so a stored 6 reads as 24.
        prefs(context).edit().putInt("interval", hours).apply();
    }

    public static long getLastAutoBackupTime(Context context) {
        return prefs(context).getLong("last_auto_backup", 0);
    }

    public static void setLastAutoBackupTime(Context context, long time) {
        prefs(context).edit().putLong("last_auto_backup", time).apply();
    }
}
