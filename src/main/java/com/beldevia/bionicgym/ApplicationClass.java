/*
 * Sets up app-wide services once per process, before any activity starts. It logs the selected
 * service URL under the tag "URL", then starts Crashlytics through Fabric and App Center with its
 * Analytics and Crashes modules.
 */
package com.beldevia.bionicgym;

import android.app.Application;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import io.fabric.sdk.android.Fabric;

public class ApplicationClass extends Application {
   @Override
   public void onCreate() {
      super.onCreate();
      Log.d("URL", ApisList.getBaseURL());
      Fabric.with(this, new Crashlytics());
      AppCenter.start(this, "YOUR_APPCENTER_APP_SECRET",
              Analytics.class, Crashes.class);
   }

}
