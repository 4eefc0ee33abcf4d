/*
 * Signs a user in through a SOAP service and, when a promotional code is typed for an account that
 * is not pro, chains an upgrade call before moving on. The login button validates the fields, may
 * save the credentials, and starts sendSignInData off the main thread. That task's onPostExecute
 * copies the returned user row into shared preferences. It then either starts upgrade2Pro or opens
 * MainActivity or AgreeTearmsActivity, based on the stored IsActive flag. Both tasks share one
 * ProgressDialog: the sign-in task leaves it open when it hands off, and the upgrade task
 * dismisses it.
 */
package com.beldevia.bionicgym;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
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

public class LoginActivity extends AppCompatActivity {

    /**
     * Bound in onCreate. The sign-in task reads promotional_code_edittext only after the reply
     * arrives, so the field's text at that moment, not at click time, decides whether an upgrade
     * runs.
     */
    private AppCompatEditText login_name_edittext, login_password_edittext, promotional_code_edittext;
    private AppCompatCheckBox remember_checkbox;
    /**
     * Trimmed promo code captured just before upgrade2Pro starts; upgrade2Pro compares it with
     * "pro" to set isPro locally.
     */
    private String promoCodeString;
    // Shared by both tasks: when the sign-in task starts the upgrade, the upgrade task dismisses it.
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // permitAll lifts every StrictMode thread check for the main thread, so disk or network
        // work done there is neither reported nor penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.activity_login_layout);

        // Walks the whole layout from its root, so that tapping anywhere outside a text field
        // hides the soft keyboard.
        setupUI(findViewById(R.id.parent));

        ((AppCompatTextView) findViewById(R.id.register_here_text)).setText(Html.fromHtml(getResources().getString(R.string.register_here)));

        login_name_edittext = findViewById(R.id.login_name_edittext);

        login_password_edittext = findViewById(R.id.login_password_edittext);

        promotional_code_edittext = findViewById(R.id.promotional_code_edittext);

        remember_checkbox = findViewById(R.id.remember_checkbox);

        login_name_edittext.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_user), null, null, null);

        TextInputLayout passwordInputLayout = findViewById(R.id.password_text_input_layout);
        passwordInputLayout.setHint("Password");

        login_password_edittext.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_password), null, null, null);

        // The field's own hint is shown only while it has focus, and cleared otherwise; the
        // TextInputLayout hint is set to "Password" in both branches.
        login_password_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    login_password_edittext.setHint("Password");
                    ((TextInputLayout) findViewById(R.id.password_text_input_layout)).setHint("Password");
                } else {
                    login_password_edittext.setHint("");
                    ((TextInputLayout) findViewById(R.id.password_text_input_layout)).setHint("Password");
                }
            }
        });

        // Prefills only when remember-me was stored as true. The values are the trimmed texts
        // saved by the last click that passed validation with the box checked.
        if (PreferencesUtility.getBooleanFromSP(this, "isRemember")) {
            login_name_edittext.setText(PreferencesUtility.getStringFromSP(this, "username"));
            login_password_edittext.setText(PreferencesUtility.getStringFromSP(this, "password"));
        }

        // Starts a detached thread that records reachability under network_state; nothing in this
        // activity waits for it or reads the result.
        new NetworkUtils(LoginActivity.this).saveReachabilityInBackground();

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(LoginActivity.this);

                // Checks run in order and stop at the first failure, so one click marks at most
                // one field. Lengths are measured after trim, e.g. "  abc " counts 3 characters
                // and fails the 4-character minimum.
                if (TextUtils.isEmpty(login_name_edittext.getText().toString().trim())) {
                    login_name_edittext.setError("You can't leave this empty.");
                } else if (TextUtils.isEmpty(login_password_edittext.getText().toString().trim())) {
                    login_password_edittext.setError("You can't leave this empty.");
                } else if (login_password_edittext.getText().toString().trim().length() < 4) {
                    login_password_edittext.setError("Password must be minimum 4 characters.");
                } else {

                    // Credentials are saved before the network call, so they stay stored even if
                    // sign-in then fails; unchecking the box later clears them through the
                    // listener below.
                    if (remember_checkbox.isChecked()) {
                        PreferencesUtility.saveBooleanToSp(LoginActivity.this, "isRemember", true);
                        PreferencesUtility.saveStringToSp(LoginActivity.this, "username", login_name_edittext.getText().toString().trim());
                        PreferencesUtility.saveStringToSp(LoginActivity.this, "password", login_password_edittext.getText().toString().trim());
                    }

                    // The task starts only when a connection is available; the trimmed name and
                    // password become parms[0] and parms[1].
                    if (Utility.checkConn(LoginActivity.this)) {
                        new sendSignInData().execute(login_name_edittext.getText().toString().trim(), login_password_edittext.getText().toString().trim());
                    } else {
                        Utility.showAlert(LoginActivity.this);
                    }
                }
            }
        });

        findViewById(R.id.register_here_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.forgot_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        remember_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only unchecking acts; checking the box saves nothing until the next login click
                // that passes validation.
                if (!isChecked) {
                    PreferencesUtility.saveStringToSp(LoginActivity.this, "username", "");
                    PreferencesUtility.saveStringToSp(LoginActivity.this, "password", "");
                    PreferencesUtility.saveBooleanToSp(LoginActivity.this, "isRemember", false);
                }
            }
        });
    }

    /**
     * Depth-first walk of the view tree. Every view that is not an EditText, containers included,
     * gets a touch listener that hides the keyboard. The listener returns false so the touch still
     * reaches the view's usual handling.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    Utility.hideSoftKeyboard(LoginActivity.this);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Calls checkUserLogin. doInBackground keeps the parsed SoapObject in result for
     * onPostExecute, and its returned string serves only as a null or non-null signal.
     */
    private class sendSignInData extends AsyncTask<String, String, String> {

        private SoapObject result;
        String responce = null;
        /**
         * Set when this task hands off to upgrade2Pro, so the shared dialog stays visible until
         * the upgrade finishes.
         */
        private boolean upgrading;

        @Override
        protected void onPreExecute() {
            // Created once and reused by both tasks; a dialog that is already showing is not shown
            // again.
            if (pDialog == null) {
                pDialog = new ProgressDialog(LoginActivity.this);
                pDialog.setMessage(getResources().getString(R.string.app_name) + " Loading...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
            }

            if (!pDialog.isShowing()) {
                pDialog.show();
            }
        }

        /**
         * parms[0] is the username and parms[1] the password, in the order the click handler
         * passes them.
         */
        protected String doInBackground(String... parms) {
            try {
                SoapObject request = new SoapObject(ApisList.nameSpace, ApisList.checkUserLogin);
                request.addProperty("_username", parms[0]);
                request.addProperty("_password", parms[1]);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Makes ksoap2 encode the request in its .NET-compatible form.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(ApisList.getBaseURL());

                // The SOAP action is the namespace followed by the method name.
                androidHttpTransport.call(ApisList.nameSpace + ApisList.checkUserLogin, envelope);

                // A reply that is not a SoapObject fails this cast; the catch logs it and result
                // stays null.
                result = (SoapObject) envelope.getResponse();

            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            // Null stands for any failure above, whether transport or cast, and makes
            // onPostExecute show the login-failed alert.
            return result != null ? result.toString() : null;
        }

        @Override
        protected void onPostExecute(String resultString) {
            if (resultString == null) {
                Utility.showErrorAlert(LoginActivity.this, getResources().getString(R.string.login_failed));
            } else {
                try {
                    // A reply object with no properties is treated as a failed login.
                    if (result.getPropertyCount() == 0) {
                        Utility.showErrorAlert(LoginActivity.this, getResources().getString(R.string.login_failed));
                    } else {
                        // Each property that is itself a SoapObject is handled as a user row, and
                        // primitive properties are skipped. With several rows, each one overwrites
                        // the same preference keys and runs the routing below.
                        for (int i = 0; i < result.getPropertyCount(); i++) {
                            Object property = result.getProperty(i);
                            if (property instanceof SoapObject) {
                                try {
                                    SoapObject row = (SoapObject) property;

                                    // These eight properties are read without presence checks. If
                                    // one is missing, ksoap2 throws, and the inner catch shows the
                                    // login-failed alert.
                                    PreferencesUtility.saveBooleanToSp(LoginActivity.this, "isLoggedIn", true);
                                    PreferencesUtility.saveStringToSp(LoginActivity.this, "usrID", row.getProperty("usrID").toString());
                                    PreferencesUtility.saveStringToSp(LoginActivity.this, "usrName", row.getProperty("usrName").toString());
                                    PreferencesUtility.saveStringToSp(LoginActivity.this, "usrPhone", row.getProperty("usrPhone").toString());
                                    PreferencesUtility.saveStringToSp(LoginActivity.this, "usrEmail", row.getProperty("usrEmail").toString());
                                    PreferencesUtility.saveStringToSp(LoginActivity.this, "usrPromoCode", row.getProperty("usrPromoCode").toString());
                                    PreferencesUtility.saveStringToSp(LoginActivity.this, "usrUsername", row.getProperty("usrUsername").toString());
                                    // The stored value is Utility.passwordHash of the password the
                                    // service returned, not of the typed text.
                                    PreferencesUtility.saveStringToSp(LoginActivity.this, "usrPassword", Utility.passwordHash(LoginActivity.this, row.getProperty("usrPassword").toString()));
                                    PreferencesUtility.saveStringToSp(LoginActivity.this, "usrType", row.getPropertyAsString("usrType").trim());

                                    // Optional fields are saved only when present and non-null.
                                    // Keys left by an earlier login keep their old value when this
                                    // row omits them.
                                    if (row.hasProperty("lastLoggedIn") && row.getProperty("lastLoggedIn") != null) {
                                        PreferencesUtility.saveStringToSp(LoginActivity.this, "lastLoggedIn", row.getProperty("lastLoggedIn").toString());
                                    }
                                    if (row.hasProperty("createdOn") && row.getProperty("createdOn") != null) {
                                        PreferencesUtility.saveStringToSp(LoginActivity.this, "createdOn", row.getProperty("createdOn").toString());
                                    }
                                    if (row.hasProperty("upgradedOn") && row.getProperty("upgradedOn") != null) {
                                        PreferencesUtility.saveStringToSp(LoginActivity.this, "upgradedOn", row.getProperty("upgradedOn").toString());
                                    }
                                    if (row.hasProperty("utID") && row.getProperty("utID") != null) {
                                        PreferencesUtility.saveStringToSp(LoginActivity.this, "utID", row.getPropertyAsString("utID"));
                                    }
                                    if (row.hasProperty("IsActive") && row.getProperty("IsActive") != null) {
                                        // Boolean.parseBoolean yields true only for "true",
                                        // ignoring case; any other text, e.g. "1", stores false.
                                        PreferencesUtility.saveBooleanToSp(LoginActivity.this, "IsActive", Boolean.parseBoolean(row.getPropertyAsString("IsActive")));
                                    }
                                    PreferencesUtility.saveBooleanToSp(LoginActivity.this, "isShowConnectionStatus", true);

                                    if (row.hasProperty("upgradedOn") && row.getProperty("upgradedOn") != null) {
                                        PreferencesUtility.saveStringToSp(LoginActivity.this, "upgradedOn", row.getPropertyAsString("upgradedOn"));
                                    }
                                    if (row.hasProperty("utID") && row.getProperty("utID") != null) {
                                        PreferencesUtility.saveStringToSp(LoginActivity.this, "utID", row.getPropertyAsString("utID"));
                                    }
                                    if (row.hasProperty("upgradeAvailable") && row.getProperty("upgradeAvailable") != null) {
                                        PreferencesUtility.saveBooleanToSp(LoginActivity.this, "upgradeAvailable", Boolean.parseBoolean(row.getPropertyAsString("upgradeAvailable")));
                                    }
                                    if (row.hasProperty("upgraded") && row.getProperty("upgraded") != null) {
                                        PreferencesUtility.saveBooleanToSp(LoginActivity.this, "upgraded", Boolean.parseBoolean(row.getPropertyAsString("upgraded")));
                                    }
                                    if (row.hasProperty("fwID") && row.getProperty("fwID") != null) {
                                        PreferencesUtility.saveStringToSp(LoginActivity.this, "fwID", row.getPropertyAsString("fwID"));
                                    }
                                    if (row.hasProperty("isPro") && row.getProperty("isPro") != null) {
                                        PreferencesUtility.saveBooleanToSp(LoginActivity.this, "isPro", Boolean.parseBoolean(row.getPropertyAsString("isPro")));
                                    }

                                    // An upgrade is tried only when a code was typed and the
                                    // stored isPro is false. That flag was just refreshed from
                                    // this row, or is left from before if the row omitted it.
                                    if (!TextUtils.isEmpty(promotional_code_edittext.getText().toString().trim()) && !PreferencesUtility.getBooleanFromSP(LoginActivity.this, "isPro")) {

                                        promoCodeString = promotional_code_edittext.getText().toString().trim();
                                        upgrading = true;

                                        // Passes the usrID just saved along with the trimmed code;
                                        // routing then happens in upgrade2Pro's onPostExecute
                                        // instead of here.
                                        new upgrade2Pro().execute(PreferencesUtility.getStringFromSP(LoginActivity.this, "usrID"), promotional_code_edittext.getText().toString().trim());

                                    } else {
                                        // If IsActive is true, MainActivity opens with the task
                                        // cleared, so Back cannot return here. Otherwise the terms
                                        // screen gets usrID, and this activity stays in the back
                                        // stack.
                                        if (PreferencesUtility.getBooleanFromSP(LoginActivity.this, "IsActive")) {
                                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(LoginActivity.this, AgreeTearmsActivity.class);
                                            intent.putExtra("usrID", PreferencesUtility.getStringFromSP(LoginActivity.this, "usrID"));
                                            startActivity(intent);
                                        }
                                    }
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                    Utility.showErrorAlert(LoginActivity.this, getResources().getString(R.string.login_failed));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.d("", "Error while parsing the results!");
                    e.printStackTrace();
                }
            }
            // Dismissed here on every path except the hand-off, including null and error results.
            if (!upgrading) {
                pDialog.dismiss();
            }
            super.onPostExecute(resultString);
        }
    }

    /**
     * Calls upgrade2Pro with the user ID and promo code. The reply is one primitive whose text
     * selects the outcome.
     */
    private class upgrade2Pro extends AsyncTask<String, String, String> {

        private SoapPrimitive soapPrimitive;
        String responce = null;

        @Override
        protected void onPreExecute() {
            if (pDialog == null) {
                pDialog = new ProgressDialog(LoginActivity.this);
                pDialog.setMessage(getResources().getString(R.string.app_name) + " Loading...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
            }

            if (!pDialog.isShowing()) {
                pDialog.show();
            }
        }

        protected String doInBackground(String... parms) {
            try {
                SoapObject request = new SoapObject(ApisList.nameSpace, ApisList.upgrade2Pro);
                request.addProperty("_usrID", parms[0]);
                request.addProperty("_promoCode", parms[1]);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(ApisList.getBaseURL());

                androidHttpTransport.call(ApisList.nameSpace + ApisList.upgrade2Pro, envelope);

                // A reply that is not a SoapPrimitive fails this cast and is caught, leaving
                // soapPrimitive null.
                soapPrimitive = (SoapPrimitive) envelope.getResponse();

            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            return soapPrimitive != null ? soapPrimitive.toString() : null;
        }

        @Override
        protected void onPostExecute(String resultString) {
            // Null covers a transport failure or a reply of the wrong type.
            if (resultString == null) {
                Utility.showErrorAlert(LoginActivity.this, getResources().getString(R.string.login_failed));
            } else {
                try {

                    if (!TextUtils.isEmpty(soapPrimitive.toString())) {

                        // "0" shows the invalid-code alert and "-1" the login-failed alert; any
                        // other non-empty text continues to routing.
                        if (TextUtils.equals(soapPrimitive.toString(), "0")) {
                            Utility.showErrorAlert(LoginActivity.this, "Invalid promotional code.");
                        } else if (TextUtils.equals(soapPrimitive.toString(), "-1")) {
                            Utility.showErrorAlert(LoginActivity.this, getResources().getString(R.string.login_failed));
                        } else {

                            // isPro is set locally only when the code itself is "pro" in any case,
                            // e.g. "PRO"; other accepted codes leave isPro as the sign-in task
                            // stored it.
                            if (promoCodeString.equalsIgnoreCase("pro")) {
                                PreferencesUtility.saveBooleanToSp(LoginActivity.this, "isPro", true);
                            }

                            // Same routing as in the sign-in task: IsActive decides between
                            // MainActivity and the terms screen.
                            if (PreferencesUtility.getBooleanFromSP(LoginActivity.this, "IsActive")) {
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(LoginActivity.this, AgreeTearmsActivity.class);
                                intent.putExtra("usrID", PreferencesUtility.getStringFromSP(LoginActivity.this, "usrID"));
                                startActivity(intent);
                            }
                        }
                    } else {
                        Utility.showErrorAlert(LoginActivity.this, "Some thing went wrong. Please try again later.");
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.d("", "Error while parsing the results!");
                    e.printStackTrace();
                }
            }
            // Dismisses the shared dialog on every path, including the dialog the sign-in task
            // left open when it handed off.
            pDialog.dismiss();
            super.onPostExecute(resultString);
        }
    }
}
