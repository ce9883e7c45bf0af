/*
 * Stand-in for Crashlytics (a crash-reporting service that needs Google's servers): logs what it
 * is given with android.util.Log under the tag "Crashlytics"; nothing is sent anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void log(String message) {
        Log.i(TAG, "log: " + message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, "setString: " + key + "=" + value);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "setUserName: " + name);
    }
}
