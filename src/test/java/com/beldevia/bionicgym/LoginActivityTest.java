/*
 * Drives the sign-in screen: it fills the email, password and promo fields and clicks sign in.
 * While the sign-in task talks to the local service, it idles the main looper, then checks which
 * screen opens, what is saved in preferences and which dialog appears. Each outcome depends on the
 * users the test first registers with registerUser.
 */
package com.beldevia.bionicgym;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StandInTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

    /**
     * All three fields are set on every call, so a later attempt overwrites the values of the one
     * before.
     */
    private void signIn(String email, String password, String promo) {
        ((EditText) activity.findViewById(R.id.login_name_edittext)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password_edittext)).setText(password);
        ((EditText) activity.findViewById(R.id.promotional_code_edittext)).setText(promo);
        activity.findViewById(R.id.login_button).performClick();
    }

    private CharSequence error(int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void agreedUserReachesMainScreenAndIsRemembered() throws Exception {
        String id = registerUser("ann@example.com", true);
        CheckBox remember = activity.findViewById(R.id.remember_checkbox);
        remember.setChecked(true);
        signIn("ann@example.com", "0000", "");
        // Sign-in runs off the main thread, so waitFor keeps idling the main looper until the
        // activity finishes, up to the base class's time limit.
        waitFor(activity::isFinishing);
        opened(activity, MainActivity.class);
        assertEquals(id, PreferencesUtility.getStringFromSP(context, "usrID"));
        assertTrue(PreferencesUtility.getBooleanFromSP(context, "IsActive"));
        assertEquals("ann@example.com", PreferencesUtility.getStringFromSP(context, "username"));
        // Unchecking the box after sign-in clears the remembered flag and the username at once,
        // with no further sign-in.
        remember.setChecked(false);
        assertFalse(PreferencesUtility.getBooleanFromSP(context, "isRemember"));
        assertEquals("", PreferencesUtility.getStringFromSP(context, "username"));
    }

    @Test
    public void userWhoHasNotAgreedGetsTermsAndProCodeUpgrades() throws Exception {
        registerUser("bob@example.com", false);
        signIn("bob@example.com", "0000", "pro");
        // Only a started activity is awaited, so this test does not depend on whether the sign-in
        // screen finishes.
        waitForStart(activity);
        opened(activity, AgreeTearmsActivity.class);
        assertTrue(PreferencesUtility.getBooleanFromSP(context, "isPro"));
        // The pro code is applied both in local preferences and at the service, which is read back
        // through a direct call.
        assertEquals("true", userRow("bob@example.com", "0000").getPropertyAsString("isPro"));
    }

    @Test
    public void fieldErrorsAndFailedSignIn() throws Exception {
        signIn("", "0000", "");
        assertEquals("You can't leave this empty.", error(R.id.login_name_edittext));
        signIn("ann@example.com", "", "");
        assertEquals("You can't leave this empty.", error(R.id.login_password_edittext));
        // Each field error is read right after the click, so these checks need no waiting; two
        // characters fail the four-character minimum.
        signIn("ann@example.com", "12", "");
        assertEquals("Password must be minimum 4 characters.", error(R.id.login_password_edittext));
        // The email is not registered yet at this point, so the service refuses it and the failure
        // dialog appears.
        signIn("ann@example.com", "0000", "");
        waitForDialog(context.getString(R.string.login_failed));

        registerUser("ann@example.com", true);
        signIn("ann@example.com", "0000", "nope");
        waitForDialog("Invalid promotional code.");

        // A reply missing the user's fields is told as a failed sign-in.
        HttpServer service = serviceAnsweringIdOnly();
        signIn("ann@example.com", "0000", "");
        waitForDialog(context.getString(R.string.login_failed));
        service.stop(0);
    }

    @Test
    public void linksOpenRegisterAndForgotPassword() {
        activity.findViewById(R.id.register_here_text).performClick();
        opened(activity, RegisterActivity.class);
        activity.findViewById(R.id.forgot_text).performClick();
        opened(activity, ForgotPasswordActivity.class);
    }
}
