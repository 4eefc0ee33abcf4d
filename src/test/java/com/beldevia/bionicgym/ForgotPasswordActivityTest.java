/*
 * Drives the forgot-password screen through its email field and submit button against the local
 * SOAP service the base class starts. It checks the field errors and the dialog that each service
 * reply leads to.
 */
package com.beldevia.bionicgym;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest extends StandInTestSupport {

    private final ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
    private final EditText email = activity.findViewById(R.id.forgot_email_edittext);

    private void submit(String text) {
        email.setText(text);
        activity.findViewById(R.id.submit_button).performClick();
    }

    @Test
    public void registeredEmailGetsItsPassword() throws Exception {
        registerUser("ann@example.com", true);
        submit("ann@example.com");
        waitForDialog("Your password has been sent to ann@example.com.");
        // The line passes only if the service's log recorded a reset for the submitted address.
        assertTrue(standIn.log.contains("password reset sent to ann@example.com"));
    }

    @Test
    public void fieldErrorsAndUnknownEmail() {
        submit("");
        assertEquals("You can't leave this empty.", email.getError());
        submit("ann@example");
        assertEquals("Please enter valid email.", email.getError());
        submit("nobody@example.com");
        waitForDialog("No account is registered with nobody@example.com.");
    }
}
