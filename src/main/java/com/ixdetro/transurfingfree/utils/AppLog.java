/*
 * Thin wrappers over android.util.Log under one shared tag, plus diagnostics for memory use and a
 * guess at whether the app is running on an emulator.
 */
package com.ixdetro.transurfingfree.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.text.DateFormat;
import java.util.Date;

public final class AppLog {

    public static final String TAG = "ves";

    public static void d(String message) {
        // Writes with Log.v, so the message is logged at verbose priority, not debug.
        Log.v(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void dTime(String message) {
        d(message + DateFormat.getDateTimeInstance().format(new Date()));
    }

    public static String logMemory(Context context) {
        // totalMemory is the heap the VM has reserved so far, divided by 1024 to log kilobytes;
        // the returned string is the per-app memory class in megabytes.
        d(String.format("Using memory = %s", (int) (Runtime.getRuntime().totalMemory() / 1024)) + " kb");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        return String.valueOf(memoryClass);
    }

    public static boolean deviceIsEmulator() {
        // A heuristic on build fingerprint and product strings; any device reporting these values
        // also returns true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || "google_sdk".equals(Build.PRODUCT);
    }

}
