/*
 * Checks whether a fixed public host name resolves and stores the answer in shared preferences.
 * isServerReachable does the blocking lookup, and saveReachabilityInBackground runs it on a new
 * thread so the caller does not wait.
 */
package com.beldevia.bionicgym;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.net.InetAddress;

public class NetworkUtils {

    Context ctx;

    public NetworkUtils(Context context) {
        ctx = context;
    }

    public boolean isServerReachable() {

        // Ends up true exactly when getByName returns without throwing; any exception is logged
        // and leaves false.
        boolean isServerReachable = false;

        try {

            String hostname = "google.com";
            InetAddress address = InetAddress.getByName(hostname);
            if (!address.equals("")) {
                isServerReachable = true;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return isServerReachable;
    }

    /** Saves isServerReachable() under "network_state" from its own thread, as the lookup can block. */
    public void saveReachabilityInBackground() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    PreferencesUtility.saveBooleanToSp(ctx, "network_state", isServerReachable());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
