/*
 * Stand-in for Crashlytics, a crash-reporting service that is not served here. It only logs what
 * the app hands it; nothing is sent anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
