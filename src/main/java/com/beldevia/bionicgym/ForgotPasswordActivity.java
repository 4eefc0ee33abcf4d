package com.beldevia.bionicgym;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Asks the service to send the password of the account with the typed email.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    private AppCompatEditText forgot_email_edittext;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_layout);
        forgot_email_edittext = findViewById(R.id.forgot_email_edittext);
        forgot_email_edittext.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_email), null, null, null);

        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(ForgotPasswordActivity.this);
                String email = forgot_email_edittext.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    forgot_email_edittext.setError("You can't leave this empty.");
                } else if (!Utility.emailValidator(email)) {
                    forgot_email_edittext.setError("Please enter valid email.");
                } else if (Utility.checkConn(ForgotPasswordActivity.this)) {
                    new forgotPassword().execute(email);
                } else {
                    Utility.showAlert(ForgotPasswordActivity.this);
                }
            }
        });
    }

    private class forgotPassword extends AsyncTask<String, String, String> {
        private SoapPrimitive soapPrimitive;
        private String email;

        @Override
        protected void onPreExecute() {
            if (pDialog == null) {
                pDialog = new ProgressDialog(ForgotPasswordActivity.this);
                pDialog.setMessage(getResources().getString(R.string.app_name) + " Loading...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
            }
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... parms) {
            email = parms[0];
            try {
                SoapObject request = new SoapObject(ApisList.nameSpace, ApisList.forgotPassword);
                request.addProperty("_usrEmail", email);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(ApisList.getBaseURL());
                androidHttpTransport.call(ApisList.nameSpace + ApisList.forgotPassword, envelope);
                soapPrimitive = (SoapPrimitive) envelope.getResponse();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            return soapPrimitive != null ? soapPrimitive.toString() : null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Utility.showErrorAlert(ForgotPasswordActivity.this, "Some thing went wrong. Please try again later.");
            } else if (TextUtils.equals(result, "1")) {
                Utility.showErrorAlert(ForgotPasswordActivity.this, "Your password has been sent to " + email + ".");
            } else {
                Utility.showErrorAlert(ForgotPasswordActivity.this, "No account is registered with " + email + ".");
            }
            pDialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
