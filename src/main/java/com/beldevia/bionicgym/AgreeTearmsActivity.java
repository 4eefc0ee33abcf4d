/*
 * Shows the terms page in a web view and, once all three agreement boxes are ticked, calls the
 * toggleOptIn SOAP operation for the stored user ID on a background task. onCreate picks the
 * toolbar logo from the "isPro" preference, starts loading the page, and keeps the page and its
 * controls hidden until loading finishes. The submit listener checks the boxes and connectivity
 * before starting the task. The task shows the shared progress dialog and posts the request. On a
 * reply other than empty, "0" or "-1" it marks the account active in preferences and restarts the
 * app at MainActivity on a fresh task.
 */
package com.beldevia.bionicgym;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AgreeTearmsActivity  extends AppCompatActivity {

    private WebView webView;
    /**
     * All three boxes must be checked before submit sends anything.
     */
    private AppCompatCheckBox terms_agree_checkbox, medical_agree_checkbox, manual_agree_checkbox;
    /**
     * Created lazily by the first task and reused by any later one; it is only dismissed, never
     * set back to null.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree_terms_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The "isPro" preference decides which of the two logos shows; the other is always set to
        // GONE, so exactly one is visible.
        if (PreferencesUtility.getBooleanFromSP(this, "isPro")) {
            toolbar.findViewById(R.id.logo_imageView).setVisibility(View.GONE);
            toolbar.findViewById(R.id.pro_logo_imageView).setVisibility(View.VISIBLE);
        } else {
            toolbar.findViewById(R.id.logo_imageView).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.pro_logo_imageView).setVisibility(View.GONE);
        }

        terms_agree_checkbox = findViewById(R.id.terms_agree_checkbox);
        medical_agree_checkbox = findViewById(R.id.medical_agree_checkbox);
        manual_agree_checkbox = findViewById(R.id.manual_agree_checkbox);

        webView = findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(ApisList.termsAndConditionsUrlPage);
        // The replacement client is what reveals the page. Without it, the web view, the bottom
        // layout and the progress layout would stay as the layout file sets them.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire again for later navigations; repeating these visibility
                // changes has no further effect.
                webView.setVisibility(View.VISIBLE);
                findViewById(R.id.terms_bottom_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.list_progressbar_layout).setVisibility(View.GONE);

            }
        });

        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when all three boxes are checked does a request start. Otherwise the chain
                // reports just the first unchecked box, in the order terms, medical, manual. For
                // example, terms checked and medical unchecked shows only the medical message,
                // whatever the manual box holds.
                if (terms_agree_checkbox.isChecked() && medical_agree_checkbox.isChecked() && manual_agree_checkbox.isChecked()) {
                    // When Utility.checkConn reports no connection, Utility.showAlert runs instead
                    // and no request starts.
                    if (Utility.checkConn(AgreeTearmsActivity.this)) {
                        // The user ID is read from preferences at click time and arrives in
                        // doInBackground as parms[0]. Each click builds a new task, because an
                        // AsyncTask instance can run only once.
                        new toggleOptIn().execute(PreferencesUtility.getStringFromSP(AgreeTearmsActivity.this, "usrID"));
                    } else {
                        Utility.showAlert(AgreeTearmsActivity.this);
                    }
                } else if (!terms_agree_checkbox.isChecked()) {
                    Utility.showErrorAlert(AgreeTearmsActivity.this, "Please agree to the \"Terms & Conditions\" to proceed.");
                } else if (!medical_agree_checkbox.isChecked()) {
                    Utility.showErrorAlert(AgreeTearmsActivity.this, "Please agree to the \"Medical Issues\" to proceed.");
                } else if (!manual_agree_checkbox.isChecked()) {
                    Utility.showErrorAlert(AgreeTearmsActivity.this, "Please agree to read manual and safety issues to proceed.");
                }
            }
        });

    }

    private class toggleOptIn extends AsyncTask<String, String, String> {
        String responce = null;
        /**
         * Set on the worker thread and read again in onPostExecute, so it carries the raw reply
         * between the two.
         */
        SoapPrimitive soapPrimitive;
        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so the user cannot dismiss it while the request runs.
            if (pDialog == null) {
                pDialog = new ProgressDialog(AgreeTearmsActivity.this);
                pDialog.setMessage(getResources().getString(R.string.app_name) + " Loading...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
            }
            // The isShowing check stops a second show() when an earlier task's dialog is still on
            // screen.
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... parms) {
            try {
                String NAMESPACE = ApisList.nameSpace;
                String URL =  ApisList.getBaseURL();
                String METHOD_NAME = ApisList.toggleOptIn;
                // The SOAPAction is the namespace string followed directly by the method name,
                // with no separator added here.
                String SOAP_ACTION = ApisList.nameSpace + METHOD_NAME;
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("_usrID", parms[0]);
                // _Flag is always true, so this screen can only opt in.
                request.addProperty("_Flag", true);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Switches ksoap2 to the encoding that .NET web services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // If the reply is not a SoapPrimitive, the cast throws and the catch below leaves
                // soapPrimitive null.
                soapPrimitive = (SoapPrimitive) envelope.getResponse();
            } catch (Exception e) {
                // Any failure here, whether network, parsing or the cast, is logged and the task
                // returns null. onPostExecute then reports null as a generic error.
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            return soapPrimitive != null ? soapPrimitive.toString() : null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Utility.showErrorAlert(AgreeTearmsActivity.this, "Some thing went wrong. Please try again later.");
            } else {
                try {
                    // Outcome map: empty or "0" gives a generic error, "-1" gives the
                    // existing-email message, and any other text, such as "1", counts as success.
                    if (!TextUtils.isEmpty(soapPrimitive.toString())) {
                        if(TextUtils.equals(soapPrimitive.toString(), "0")) {
                            Utility.showErrorAlert(AgreeTearmsActivity.this, "Some thing went wrong. Please try again later.");
                        } else if (TextUtils.equals(soapPrimitive.toString(), "-1")) {
                            Utility.showErrorAlert(AgreeTearmsActivity.this, "Email already exists. Please use Sign In.");
                        } else {
                            // The flag is stored before navigating, so it is already set when
                            // MainActivity starts.
                            PreferencesUtility.saveBooleanToSp(AgreeTearmsActivity.this, "IsActive", true);
                            Intent intent = new Intent(AgreeTearmsActivity.this, MainActivity.class);
                            // CLEAR_TASK with NEW_TASK empties the back stack, so Back from
                            // MainActivity cannot return to this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Utility.showErrorAlert(AgreeTearmsActivity.this, "Some thing went wrong. Please try again later.");
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
            // Reached on every path, including after error alerts and after finish().
            pDialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
