/*
 * Starts the splash screen under different saved preferences and network states and checks which
 * screen it opens. It opens registration on a fresh install, the main or terms screen for a
 * remembered user the service accepts, and sign-in when the saved credentials or the reply fail.
 * Remembered credentials come from the base class's remember helper and users from registerUser.
 * The splash signs in on a background task, so each case waits until the splash finishes.
 */
package com.beldevia.bionicgym;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;

import com.beldevia.bionicgym.seekbar.SeekArc;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest extends StandInTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallOpensRegisterAndTheArcFollowsTheTimer() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // With nothing remembered, the registration screen is already started when setup returns,
        // with no waiting.
        opened(splash, RegisterActivity.class);
        SeekArc arc = splash.findViewById(R.id.seekArc);
        // Idling the main looper for a set span runs the timer's posted steps. Two seconds leave
        // the arc part way, and five more must bring it to 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(arc.getProgress() > 0 && arc.getProgress() < 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(100, arc.getProgress());
    }

    @Test
    public void rememberedUserSignsInAndOpensMainScreen() throws Exception {
        String id = registerUser("ann@example.com", true);
        remember("ann@example.com");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(splash::isFinishing);
        opened(splash, MainActivity.class);
        assertEquals(id, PreferencesUtility.getStringFromSP(context, "usrID"));
        assertEquals("Ann", PreferencesUtility.getStringFromSP(context, "usrName"));
        assertEquals("ann@example.com", PreferencesUtility.getStringFromSP(context, "usrEmail"));
        // The test only requires that the saved usrPassword differs from the password typed at
        // sign-in.
        assertNotEquals("0000", PreferencesUtility.getStringFromSP(context, "usrPassword"));
    }

    @Test
    public void autoSignInBranches() throws Exception {
        // Not yet agreed to the terms: the terms screen.
        registerUser("bob@example.com", false);
        remember("bob@example.com");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(splash::isFinishing);
        opened(splash, AgreeTearmsActivity.class);

        // Saved credentials the service does not know: preferences cleared, sign-in screen, toast.
        remember("nobody@example.com");
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(splash::isFinishing);
        opened(splash, LoginActivity.class);
        assertFalse(PreferencesUtility.getBooleanFromSP(context, "isRemember"));
        // This failure is shown as a toast, not a dialog.
        assertEquals(context.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());

        // Offline: the internet alert, with Retry and Cancel; Retry once back online signs in.
        remember("bob@example.com");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored before Retry; setting it to null makes
        // the splash see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The alert is already showing when setup returns.
        assertEquals("Please check your internet connection.", dialogText());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Retry", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Retry starts the sign-in again now that the network is back. Because the remembered user
        // has not agreed, the terms screen opens.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(splash::isFinishing);
        opened(splash, AgreeTearmsActivity.class);

        // A reply missing the user's fields: a failed sign-in, not a splash that stays.
        HttpServer service = serviceAnsweringIdOnly();
        // This splash sends its request to the address that serviceAnsweringIdOnly just set;
        // stopping the server afterwards frees its port.
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(splash::isFinishing);
        opened(splash, LoginActivity.class);
        service.stop(0);
    }

    @Test
    public void logoFollowsPro() {
        // The flag is saved before the activity is built, so the splash reads it when it creates
        // its views.
        PreferencesUtility.saveBooleanToSp(context, "isPro", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppCompatImageView logo = splash.findViewById(R.id.imageView);
        assertEquals(R.drawable.ic_bionic_gym_logo_pro, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
