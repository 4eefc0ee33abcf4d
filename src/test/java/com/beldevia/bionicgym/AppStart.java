package com.beldevia.bionicgym;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import soapstandin.SoapServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here (not a test; the README runs it): starts the SOAP stand-in, points the app
 * at it, launches the launcher activity under Robolectric, follows each activity it opens, and
 * draws the screen it ends on into target/app-start.png. -Dport sets the stand-in's port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        SoapServiceStandIn standIn = new SoapServiceStandIn(Paths.get("stubs/server/soapstandin/catalogue.txt"));
        ApisList.prodBaseURL = "http://127.0.0.1:" + standIn.start(Integer.getInteger("port", 0)) + SoapServiceStandIn.PATH;
        System.out.println("SOAP stand-in at " + ApisList.prodBaseURL);
        StandInTestSupport.startProviders();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                System.out.println("opened " + activity.getClass().getSimpleName());
            }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });

        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next;
        while ((next = nextStarted(screen)) != null) {
            Class<? extends Activity> opened = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(opened, next).setup().get();
        }

        View decor = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("ended on " + screen.getClass().getSimpleName() + ", drawn to target/app-start.png");
        standIn.stop();
    }

    /** The activity the screen starts within a few seconds of running, if any. */
    private static Intent nextStarted(Activity screen) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        return null;
    }
}
