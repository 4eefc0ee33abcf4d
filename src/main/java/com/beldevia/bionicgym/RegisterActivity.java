/*
 * Registration screen that checks the name, email and password fields, optionally remembers the
 * credentials, and then calls a SOAP registration service on a background AsyncTask. The service's
 * reply string picks the outcome: "0", "-1" and "-2" show an error and wipe any remembered
 * credentials, while any other value is treated as the new user id and saved with the profile
 * fields. If a promo code was typed and the stored isPro flag is false, a second task,
 * upgrade2Pro, is started with that id; otherwise the terms screen opens as a fresh task. Both
 * tasks share one progress dialog through pDialog, and the upgrading flag decides which task
 * dismisses it.
 */
package com.beldevia.bionicgym;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * This activity is for creating a new account, optionally with a promo code.
 */
public class RegisterActivity extends AppCompatActivity {

    private EditText register_email_edittext, register_password_edittext, register_name_edittext;
    private EditText promotional_code_edittext;
    private AppCompatCheckBox remember_checkbox;
    private ProgressDialog pDialog;
    /**
     * Sent to the service as _usrType and saved as usrType on success; it is reset to "1" before
     * every request.
     */
    String userType = "1";
    /**
     * Captured from the promo field at click time. Both tasks use this copy, not the field's
     * current text, for saving usrPromoCode, for the upgrade request and for the "pro" check.
     */
    String promoCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_layout);

        // Installs keyboard-hiding touch listeners on the whole view tree so that a tap outside a
        // text field closes the soft keyboard.
        setupUI(findViewById(R.id.parent));

        ((AppCompatTextView) findViewById(R.id.register_here_text)).setText(Html.fromHtml(getResources().getString(R.string.login_here)));

        register_name_edittext = findViewById(R.id.register_name_edittext);
        register_password_edittext = findViewById(R.id.register_password_edittext);
        register_email_edittext = findViewById(R.id.register_email_edittext);
        promotional_code_edittext = findViewById(R.id.promotional_code_edittext);

        remember_checkbox = findViewById(R.id.remember_checkbox);

        register_name_edittext.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_user), null, null, null);
        register_password_edittext.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_password), null, null, null);
        register_email_edittext.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_email), null, null, null);

        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check gets an error, in this order: name empty, email
                // empty, email format, password empty, password shorter than 4. Each check runs on
                // trimmed text, so "  abc " trims to "abc" (3 characters) and is rejected.
                Utility.hideSoftKeyboard(RegisterActivity.this);
                /**
                 * Add validations here
                 */
                if (TextUtils.isEmpty(register_name_edittext.getText().toString().trim())) {
                    register_name_edittext.setError("You can't leave this empty.");
                } else if (TextUtils.isEmpty(register_email_edittext.getText().toString().trim())) {
                    register_email_edittext.setError("You can't leave this empty.");
                } else if (!TextUtils.isEmpty(register_email_edittext.getText().toString().trim()) &&
                        !Utility.emailValidator(register_email_edittext.getText().toString().trim())) {
                    register_email_edittext.setError("Please enter valid email.");
                } else if (TextUtils.isEmpty(register_password_edittext.getText().toString().trim())) {
                    register_password_edittext.setError("You can't leave this empty.");
                } else if (register_password_edittext.getText().toString().trim().length() < 4) {
                    register_password_edittext.setError("Password must be minimum 4 characters.");
                } else {
                    try {
                        // Without a connection no request is made and no credentials are saved;
                        // only the alert is shown.
                        if (Utility.checkConn(RegisterActivity.this)) {
                            /**
                             * If remember checkbox checked, store credentials in preferences
                             */
                            if (remember_checkbox.isChecked()) {

                                // Credentials are saved before the server answers. The failure
                                // branches in onPostExecute reset them, so they survive only a
                                // successful registration or an unanswered request.
                                PreferencesUtility.saveBooleanToSp(RegisterActivity.this, "isRemember", true);
                                PreferencesUtility.saveStringToSp(RegisterActivity.this, "username", register_email_edittext.getText().toString().trim());
                                PreferencesUtility.saveStringToSp(RegisterActivity.this, "password", register_password_edittext.getText().toString().trim());
                            }
                            userType = "1";

                            promoCode = promotional_code_edittext.getText().toString().trim();
                            // doInBackground reads these by position: 0 name, 1 email (also sent
                            // as the username), 2 password, 3 user type, 4 promo code. Changing
                            // this order changes what the service receives.
                            new sendSignUpData().execute(register_name_edittext.getText().toString().trim(), register_email_edittext.getText().toString().trim()
                                    , register_password_edittext.getText().toString(), userType, promoCode);
                        } else {
                            Utility.showAlert(RegisterActivity.this);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                }
            }
        });

        /**
         * If user already has an account, redirect user to LoginActivity
         */
        findViewById(R.id.register_here_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Only unchecking has an effect: it wipes the stored username and password and clears
        // isRemember. Checking the box saves nothing by itself; saving happens on the register
        // click.
        remember_checkbox.setOnCheckedChangeListener(new AppCompatCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    PreferencesUtility.saveStringToSp(RegisterActivity.this, "username", "");
                    PreferencesUtility.saveStringToSp(RegisterActivity.this, "password", "");
                    PreferencesUtility.saveBooleanToSp(RegisterActivity.this, "isRemember", false);
                }
            }
        });
    }

    /**
     * Set a touch listener to hide keyboard
     *
     * @param view root view
     */
    public void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Returning false leaves the touch event unconsumed, so buttons and other views still
            // get their normal clicks after the keyboard is hidden.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utility.hideSoftKeyboard(RegisterActivity.this);
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Depth-first recursion into every child, so nested layouts get the listener too.
            // EditText children are still walked but get no listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * This AsyncTask class takes input of type String, updates onProgressUpdate type String and returns String
     */
    private class sendSignUpData extends AsyncTask<String, String, String> {

        /**
         * Written on the background thread and read again in onPostExecute; it stays null if the
         * call throws or the reply cannot be cast.
         */
        SoapPrimitive soapPrimitive;
        String responce = null;
        /**
         * Set only when the upgrade task is chained, so this task leaves the shared dialog showing
         * for upgrade2Pro to dismiss.
         */
        private boolean upgrading;

        @Override
        protected void onPreExecute() {
            // The dialog is created once and reused by both tasks. It is not cancelable, so the
            // user cannot close it while a request is running.
            if (pDialog == null) {
                pDialog = new ProgressDialog(RegisterActivity.this);
                pDialog.setMessage(RegisterActivity.this.getResources().getString(R.string.app_name) + " Loading...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
            }
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
        }

        /**
         * This method calls the registration web service and returns its response, or null on failure.
         *
         * @param parms name, email, password, user type and promo code
         * @return the service response
         */
        @Override
        protected String doInBackground(String... parms) {
            try {

                /**
                 * Build the registration request
                 */
                final SoapObject request = new SoapObject(ApisList.nameSpace, ApisList.registerUser);

                request.addProperty("_usrName", parms[0]);
                request.addProperty("_usrEmail", parms[1]);
                // The phone is always sent empty, and the email is sent again as the username.
                request.addProperty("_usrPhone", "");
                request.addProperty("_usrPromoCode", parms[4]);
                request.addProperty("_usrType", parms[3]);
                request.addProperty("_usrUsername", parms[1]);
                request.addProperty("_usrPassword", parms[2]);

                final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                // The dotNet flag makes ksoap2 encode the request the way .NET web services
                // expect. The SOAP action passed to call() is the namespace joined with the method
                // name.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(ApisList.getBaseURL());
                androidHttpTransport.call(ApisList.nameSpace + ApisList.registerUser, envelope);
                // A reply that is not a primitive throws ClassCastException here. The catch
                // handles it, soapPrimitive stays null and the task returns null.
                soapPrimitive = (SoapPrimitive) envelope.getResponse();
            } catch (final Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

            if (soapPrimitive != null) {
                return soapPrimitive.toString();
            }
            return null;

        }

        /**
         * This method checks the response and shows the appropriate message. On success it saves the user data
         * and either upgrades with the promo code or opens the terms screen.
         *
         * @param result the service response
         */
        @Override
        protected void onPostExecute(final String result) {
            // Null means the call failed or returned nothing, so a generic error is shown and no
            // preference is written.
            if (result == null) {
                Utility.showErrorAlert(RegisterActivity.this, "Some thing went wrong. Please try again later.");
            } else {
                try {
                    // result and soapPrimitive.toString() hold the same string here, so these
                    // checks test the server's reply.
                    if (!TextUtils.isEmpty(soapPrimitive.toString())) {
                        if (TextUtils.equals(soapPrimitive.toString(), "0")) {

                            // For reply "0" the message depends on whether the promo field has
                            // text: with a code it is reported as an invalid promo code, without
                            // one as a generic error.
                            if (TextUtils.isEmpty(promotional_code_edittext.getText().toString())) {
                                Utility.showErrorAlert(RegisterActivity.this, "Some thing went wrong. Please try again later.");
                            } else {
                                Utility.showErrorAlert(RegisterActivity.this, "Invalid promo code.");
                            }
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "username", "");
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "password", "");
                            PreferencesUtility.saveBooleanToSp(RegisterActivity.this, "isRemember", false);
                        } else if (TextUtils.equals(soapPrimitive.toString(), "-1")) {
                            Utility.showErrorAlert(RegisterActivity.this, "Email already exists. Please use Sign In.");
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "username", "");
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "password", "");
                            PreferencesUtility.saveBooleanToSp(RegisterActivity.this, "isRemember", false);
                        } else if (TextUtils.equals(soapPrimitive.toString(), "-2")) {
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "username", "");
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "password", "");
                            PreferencesUtility.saveBooleanToSp(RegisterActivity.this, "isRemember", false);
                            Utility.showErrorAlert(RegisterActivity.this, "Email already exists. Please use Sign In.");
                        } else {
                            /**
                             * If new registration is success, save data to preferences.
                             */
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "user_id", result);
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "usrID", soapPrimitive.toString());
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "usrName", register_name_edittext.getText().toString());
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "usrPhone", "");
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "usrEmail", register_email_edittext.getText().toString());
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "usrPromoCode", promoCode);
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "usrUsername", register_email_edittext.getText().toString());
                            // The password is passed through Utility.passwordHash before it is
                            // stored, unlike the remember-me copy saved at click time.
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "usrPassword", Utility.passwordHash(RegisterActivity.this, register_password_edittext.getText().toString()));
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "usrType", userType);
                            PreferencesUtility.saveBooleanToSp(RegisterActivity.this, "isShowConnectionStatus", true);

                            // getBooleanFromSP defaults to false, so on a fresh install the
                            // upgrade runs whenever a promo code was typed.
                            if (!TextUtils.isEmpty(promotional_code_edittext.getText().toString().trim()) && !PreferencesUtility.getBooleanFromSP(RegisterActivity.this, "isPro")) {
                                upgrading = true;
                                // The id is read back from the usrID value saved a few lines
                                // above.
                                new upgrade2Pro().execute(PreferencesUtility.getStringFromSP(RegisterActivity.this, "usrID"), promoCode);
                            } else {
                                Intent intent = new Intent(RegisterActivity.this, AgreeTearmsActivity.class);
                                /**
                                 * Make sure new created activity becomes the root activity of the application
                                 */
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // With CLEAR_TASK and NEW_TASK, the back button on the terms
                                // screen cannot return to registration or login.
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        Utility.showErrorAlert(RegisterActivity.this, "Some thing went wrong. Please try again later.");
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
            // When the upgrade is chained, its onPreExecute has already run on this thread and
            // found the dialog showing, so it did not show it again. Dismissing here would end the
            // dialog while the upgrade request is still running.
            if (!upgrading) {
                pDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the new user id and the promo code to the upgrade service, then opens the terms screen
     * on success. It is started only from sendSignUpData after a successful registration.
     */
    private class upgrade2Pro extends AsyncTask<String, String, String> {

        /**
         * Holds the upgrade reply between doInBackground and onPostExecute; it stays null on
         * failure.
         */
        private SoapPrimitive soapPrimitive;
        String responce = null;

        @Override
        protected void onPreExecute() {
            if (pDialog == null) {
                pDialog = new ProgressDialog(RegisterActivity.this);
                pDialog.setMessage(RegisterActivity.this.getResources().getString(R.string.app_name) + " Loading...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
            }
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... parms) {
            try {
                /**
                 * Build the upgrade request
                 */
                final SoapObject request = new SoapObject(ApisList.nameSpace, ApisList.upgrade2Pro);
                // parms[0] is the usrID saved by the registration task, and parms[1] is the promo
                // code captured at click time.
                request.addProperty("_usrID", parms[0]);
                request.addProperty("_promoCode", parms[1]);

                final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(ApisList.getBaseURL());
                androidHttpTransport.call(ApisList.nameSpace + ApisList.upgrade2Pro, envelope);
                // As in registration, a non-primitive reply or any exception leaves soapPrimitive
                // null, and the task then returns null.
                soapPrimitive = (SoapPrimitive) envelope.getResponse();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

            if (soapPrimitive != null) {
                return soapPrimitive.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                // A null result is always reported as an invalid promotional code, even when the
                // cause was a network or parsing failure.
                Utility.showErrorAlert(RegisterActivity.this, "Invalid promotional code.");
            } else {
                try {
                    if (!TextUtils.isEmpty(soapPrimitive.toString())) {
                        // Both "0" and "-1" wipe the remembered credentials and keep the user on
                        // this screen. The account created by the first call and its saved user
                        // data are left in place.
                        if (TextUtils.equals(soapPrimitive.toString(), "0")) {
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "username", "");
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "password", "");
                            PreferencesUtility.saveBooleanToSp(RegisterActivity.this, "isRemember", false);
                            Utility.showErrorAlert(RegisterActivity.this, "Invalid promotional code.");

                        } else if (TextUtils.equals(soapPrimitive.toString(), "-1")) {
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "username", "");
                            PreferencesUtility.saveStringToSp(RegisterActivity.this, "password", "");
                            PreferencesUtility.saveBooleanToSp(RegisterActivity.this, "isRemember", false);
                            Utility.showErrorAlert(RegisterActivity.this, "Invalid promotional code.");
                        } else {
                            // isPro is set only for the code "pro", compared ignoring case, so
                            // "PRO" also counts. Any other accepted code goes on to the terms
                            // screen without setting the flag.
                            if (promoCode.equalsIgnoreCase("pro")) {
                                PreferencesUtility.saveBooleanToSp(RegisterActivity.this, "isPro", true);
                            }
                            // Unlike the path without a promo code, no task-clearing flags are set
                            // here. The id is passed as an extra, and finish() removes only this
                            // activity.
                            Intent intent = new Intent(RegisterActivity.this, AgreeTearmsActivity.class);
                            intent.putExtra("usrID", PreferencesUtility.getStringFromSP(RegisterActivity.this, "usrID"));
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Utility.showErrorAlert(RegisterActivity.this, "Some thing went wrong. Please try again later.");
                    }
                } catch (Exception e) {
                    Log.d("", "Error while parsing the results!");
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
            // Always dismissed here, which also ends the dialog that the registration task left
            // showing.
            pDialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
