package com.beldevia.bionicgym;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest extends StandInTestSupport {

    private MainActivity main;
    private View form;

    private void openForm() throws Exception {
        main = signedIn("ann@example.com");
        shadowOf(main).clickMenuItem(R.id.menu_change_password);
        form = shown(main).getView();
    }

    private void change(String oldPassword, String newPassword, String confirm) {
        ((EditText) form.findViewById(R.id.old_password_edittext)).setText(oldPassword);
        ((EditText) form.findViewById(R.id.new_password_edittext)).setText(newPassword);
        ((EditText) form.findViewById(R.id.confirm_new_edittext)).setText(confirm);
        form.findViewById(R.id.change_button).performClick();
    }

    private CharSequence error(int id) {
        return ((EditText) form.findViewById(id)).getError();
    }

    @Test
    public void changesThePasswordAndReturnsToTreatments() throws Exception {
        openForm();
        change("0000", "1234", "1234");
        waitForDialog("Your password has been changed successfully.");
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(Utility.passwordHash(app, "1234"), PreferencesUtility.getStringFromSP(app, "usrPassword"));
        assertEquals("1234", PreferencesUtility.getStringFromSP(app, "password"));
        assertEquals("1234", userRow("ann@example.com", "1234").getPropertyAsString("usrPassword"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shown(main) instanceof TreatmentsFragment);
    }

    @Test
    public void leavingTheScreenWhileTheRequestRunsReleasesItsDialog() throws Exception {
        openForm();
        standIn.stop();
        change("0000", "1234", "1234");
        shadowOf(main).clickMenuItem(R.id.menu_notifications);
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The request's reply then arrives with no screen to report to.
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.execute(() -> done.set(true));
        waitFor(done::get);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof NotificationsFragment);
    }

    @Test
    public void fieldErrorsAndMismatches() throws Exception {
        openForm();
        change("", "1234", "1234");
        assertEquals("You can't leave this empty.", error(R.id.old_password_edittext));
        change("00", "1234", "1234");
        assertEquals("Password must be more than 6 characters.", error(R.id.old_password_edittext));
        change("0000", "", "1234");
        assertEquals("You can't leave this empty.", error(R.id.new_password_edittext));
        change("0000", "12", "1234");
        assertEquals("Password must be more than 6 characters.", error(R.id.new_password_edittext));
        change("0000", "1234", "");
        assertEquals("You can't leave this empty.", error(R.id.confirm_new_edittext));
        change("0000", "1234", "12");
        assertEquals("Password must be more than 6 characters.", error(R.id.confirm_new_edittext));

        change("9999", "1234", "1234");
        assertEquals("Old Password do not match.", dialogText());
        change("0000", "0000", "0000");
        assertEquals("The new password has to be different from the previous one. ", dialogText());
        change("0000", "1234", "4321");
        assertEquals("Password and Confirm Password do not match.", dialogText());

        // The service refuses when its stored password differs from the one this device holds.
        call(ApisList.changePassword, "_usrID", userRow("ann@example.com", "0000").getPropertyAsString("usrID"),
                "_oldPassword", "0000", "_password", "5555");
        change("0000", "1234", "1234");
        waitForDialog("Some thing went wrong. Please try again later.");
    }
}
