/*
 * Stand-in for Fabric, the kit loader of the Crashlytics crash-reporting service, which is not
 * served here. It only logs which kits the app starts.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "kit started: " + kit.getClass().getSimpleName());
        }
    }
}
