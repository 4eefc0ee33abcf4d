/*
 * Drives the registration screen: it fills name, email, password and promo code, clicks register
 * and follows the result through the local service, saved preferences and the screen that opens.
 * Field errors are read straight after the click. Service refusals arrive as dialogs once the
 * background request ends, so the test waits for those.
 */
package com.beldevia.bionicgym;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends StandInTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();
    private final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

    /**
     * Every field is overwritten on each call, so an empty argument clears what a previous call
     * entered.
     */
    private void fill(String name, String email, String password, String promo) {
        ((EditText) activity.findViewById(R.id.register_name_edittext)).setText(name);
        ((EditText) activity.findViewById(R.id.register_email_edittext)).setText(email);
        ((EditText) activity.findViewById(R.id.register_password_edittext)).setText(password);
        ((EditText) activity.findViewById(R.id.promotional_code_edittext)).setText(promo);
        activity.findViewById(R.id.register_button).performClick();
    }

    private CharSequence error(int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void registersRemembersAndOpensTerms() throws Exception {
        ((CheckBox) activity.findViewById(R.id.remember_checkbox)).setChecked(true);
        // With remember checked before registering, the email and password are saved as well as
        // the user's id and name.
        fill("Ann", "ann@example.com", "4321", "");
        waitFor(activity::isFinishing);
        opened(activity, AgreeTearmsActivity.class);
        // The saved id must match the one the service returns when signing in with the same
        // credentials.
        assertEquals(userRow("ann@example.com", "4321").getPropertyAsString("usrID"), PreferencesUtility.getStringFromSP(context, "usrID"));
        assertEquals("Ann", PreferencesUtility.getStringFromSP(context, "usrName"));
        assertTrue(PreferencesUtility.getBooleanFromSP(context, "isRemember"));
        assertEquals("ann@example.com", PreferencesUtility.getStringFromSP(context, "username"));
        assertEquals("4321", PreferencesUtility.getStringFromSP(context, "password"));
    }

    @Test
    public void proPromoCodeUpgrades() throws Exception {
        fill("Ann", "ann@example.com", "0000", "pro");
        // A started activity is awaited rather than finishing, so the check does not depend on
        // whether the registration screen closes.
        waitForStart(activity);
        opened(activity, AgreeTearmsActivity.class);
        assertTrue(PreferencesUtility.getBooleanFromSP(context, "isPro"));
        assertEquals("true", userRow("ann@example.com", "0000").getPropertyAsString("isPro"));
    }

    @Test
    public void fieldErrorsAndRefusals() throws Exception {
        // Each user picks a password: the field shows, empty.
        assertEquals(View.VISIBLE, ((TextInputLayout) activity.findViewById(R.id.register_password_textInputLayout)).getVisibility());
        assertEquals("", ((EditText) activity.findViewById(R.id.register_password_edittext)).getText().toString());
        // Errors are checked one field at a time: each call corrects the field that failed before
        // and leaves the next one invalid.
        fill("", "", "", "");
        assertEquals("You can't leave this empty.", error(R.id.register_name_edittext));
        fill("Ann", "", "", "");
        assertEquals("You can't leave this empty.", error(R.id.register_email_edittext));
        // An address with nothing after the at sign fails the email format check.
        fill("Ann", "ann@", "", "");
        assertEquals("Please enter valid email.", error(R.id.register_email_edittext));
        fill("Ann", "ann@example.com", "12", "");
        assertEquals("Password must be minimum 4 characters.", error(R.id.register_password_edittext));

        // This user is registered directly at the service, so the screen's own registration with
        // the same email is refused.
        registerUser("bob@example.com", false);
        fill("Bob", "bob@example.com", "0000", "");
        waitForDialog("Email already exists. Please use Sign In.");
        fill("Ann", "ann@example.com", "0000", "nope");
        waitForDialog("Invalid promo code.");
        // After a refused promo code, the screen stays open for another try.
        assertFalse(activity.isFinishing());
        // The refused code, now cleared, is not sent again.
        fill("Ann", "ann@example.com", "0000", "");
        waitFor(activity::isFinishing);
        // The saved promo code is empty, which shows the cleared field was sent and not the
        // refused code.
        assertEquals("", PreferencesUtility.getStringFromSP(context, "usrPromoCode"));
    }

    @Test
    public void loginLinkOpensSignIn() {
        activity.findViewById(R.id.register_here_text).performClick();
        opened(activity, LoginActivity.class);
    }
}
