/*
 * Lets a signed-in user change their password through the changePassword SOAP operation.
 * onCreateView inflates the form, sets its icons, and makes every non-text view hide the keyboard
 * on touch. onActivityCreated attaches the button listener, which validates the three fields
 * locally and compares a hash of the old password with the "usrPassword" preference. Only then
 * does it start the task. The task shows the shared dialog and posts the user ID with the old and
 * new passwords. On a reply other than empty, "0" or "-1" it stores the new hash, also stores the
 * plain new password when "isRemember" is set, and shows a success alert.
 */
package com.beldevia.bionicgym;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChangePasswordFragment extends Fragment {

    private View rootView;
    private Button change_button;
    /**
     * onPostExecute reads new_password_edittext again when saving, so its text must still be the
     * value that was sent.
     */
    private EditText old_password_edittext, new_password_edittext, confirm_new_edittext;
    /**
     * Created lazily by the first task, reused by later ones, and dismissed in onDestroyView if it
     * is still showing.
     */
    private ProgressDialog pDialog;
    private AppCompatTextView customer_support_textview;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Runs on the root view, so every view under R.id.parent gets the keyboard-hiding touch
        // listener.
        setupUI(rootView.findViewById(R.id.parent));
        ((AppCompatTextView) rootView.findViewById(R.id.notifications_title)).setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_change_password), null, null, null);
        customer_support_textview = rootView.findViewById(R.id.customer_support_textview);
        customer_support_textview.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_support_help_icon), null, null, null);
        old_password_edittext = rootView.findViewById(R.id.old_password_edittext);
        new_password_edittext = rootView.findViewById(R.id.new_password_edittext);
        confirm_new_edittext = rootView.findViewById(R.id.confirm_new_edittext);
        change_button = rootView.findViewById(R.id.change_button);

        old_password_edittext.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_old_password_icon), null, null, null);
        new_password_edittext.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_new_password_icon), null, null, null);
        confirm_new_edittext.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_new_password_icon), null, null, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is attached here rather than in onCreateView. It relies on change_button
        // having been assigned there, which happens first.
        change_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order on trimmed text, and the first failure marks only that field
                // and stops. Any length under 4 is rejected: "abc" (3) fails, while "abcd" (4)
                // passes.
                if (TextUtils.isEmpty(old_password_edittext.getText().toString().trim())) {
                    old_password_edittext.setError("You can't leave this empty.");
                } else if (old_password_edittext.getText().toString().trim().length() < 4) {
                    old_password_edittext.setError("Password must be more than 6 characters.");
                } else if (TextUtils.isEmpty(new_password_edittext.getText().toString().trim())) {
                    new_password_edittext.setError("You can't leave this empty.");
                } else if (new_password_edittext.getText().toString().trim().length() < 4) {
                    new_password_edittext.setError("Password must be more than 6 characters.");
                } else if (TextUtils.isEmpty(confirm_new_edittext.getText().toString().trim())) {
                    confirm_new_edittext.setError("You can't leave this empty.");
                } else if (confirm_new_edittext.getText().toString().trim().length() < 4) {
                    confirm_new_edittext.setError("Password must be more than 6 characters.");
                } else if (TextUtils.equals(Utility.passwordHash(getActivity(), old_password_edittext.getText().toString().trim()), PreferencesUtility.getStringFromSP(getActivity(), "usrPassword"))) {
                    // New and confirm must match exactly after trimming.
                    if (TextUtils.equals(new_password_edittext.getText().toString().trim(), confirm_new_edittext.getText().toString().trim())) {
                        // The new password must differ from the old one, compared as trimmed plain
                        // text.
                        if (!TextUtils.equals(new_password_edittext.getText().toString().trim(), old_password_edittext.getText().toString().trim())) {
                            try {
                                // An exception while starting the task, for example from
                                // getActivity() returning null, is logged instead of crashing the
                                // click.
                                if (Utility.checkConn(getActivity().getApplicationContext())) {
                                    // The argument order, user ID then old then new, must match
                                    // parms[0], parms[1] and parms[2] in doInBackground.
                                    new changePassword().execute(
                                            PreferencesUtility.getStringFromSP(getActivity(), "usrID"),
                                            old_password_edittext.getText().toString().trim(),
                                            new_password_edittext.getText().toString().trim()
                                    );
                                } else {
                                    Utility.showAlert(getActivity());
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                        } else {
                            Utility.showErrorAlert(getActivity(), "The new password has to be different from the previous one. ");
                        }
                    } else {
                        Utility.showErrorAlert(getActivity(), "Password and Confirm Password do not match.");
                    }
                } else {
                    Utility.showErrorAlert(getActivity(), "Old Password do not match.");
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still running has no screen left to report to; its dialog goes with this one.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks Up as handled, so it goes no further; nothing else happens here.
        if (item.getItemId() == android.R.id.home) {
            return true;
        }else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Walks the view tree depth-first. Every view that is not an EditText, containers included,
     * gets a listener that hides the keyboard. The listener returns false, so the touch still
     * reaches normal handling. It replaces any touch listener the view already had.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utility.hideSoftKeyboard(getActivity());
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

    private class changePassword extends AsyncTask<String, String, String> {
        String responce = null;
        SoapPrimitive soapPrimitive;
        @Override
        protected void onPreExecute() {
            if (pDialog == null) {
                // getActivity() is read when the task starts, so the fragment must be attached at
                // that moment.
                pDialog = new ProgressDialog(getActivity());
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
            try {
                String NAMESPACE = ApisList.nameSpace;
                String URL =  ApisList.getBaseURL();
                String METHOD_NAME = ApisList.changePassword;
                String SOAP_ACTION = ApisList.nameSpace + METHOD_NAME;
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("_usrID", parms[0]);
                request.addProperty("_oldPassword", parms[1]);
                // Both passwords are sent as the trimmed plain text the user typed; the hash is
                // only used locally.
                request.addProperty("_password", parms[2]);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // If the reply is not a SoapPrimitive, the cast throws and the catch leaves
                // soapPrimitive null.
                soapPrimitive = (SoapPrimitive) envelope.getResponse();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            // Null on any failure, which onPostExecute reports as a generic error.
            return soapPrimitive != null ? soapPrimitive.toString() : null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A detached fragment returns early, skipping the alerts and the dismiss below.
            // onDestroyView has already dismissed a showing dialog by then.
            if (getActivity() == null) {
                return;
            }
            if (result == null) {
                Utility.showErrorAlert(getActivity(), "Some thing went wrong. Please try again later.");
            } else {
                try {
                    // Empty, "0" and "-1" all give the generic error; any other text, such as "1",
                    // counts as success.
                    if (!TextUtils.isEmpty(soapPrimitive.toString())) {
                        if(TextUtils.equals(soapPrimitive.toString(), "0")) {
                            Utility.showErrorAlert(getActivity(), "Some thing went wrong. Please try again later.");
                        } else if (TextUtils.equals(soapPrimitive.toString(), "-1")) {
                            Utility.showErrorAlert(getActivity(), "Some thing went wrong. Please try again later.");
                        } else {
                            // Storing the hash of the new password means the next change compares
                            // against it.
                            PreferencesUtility.saveStringToSp(getActivity(), "usrPassword", Utility.passwordHash(getActivity(), new_password_edittext.getText().toString().trim()));
                            // The plain "password" preference is updated only when "isRemember" is
                            // set, keeping a remembered login in step with the new password.
                            if (PreferencesUtility.getBooleanFromSP(getActivity(), "isRemember")) {
                                PreferencesUtility.saveStringToSp(getActivity(), "password", new_password_edittext.getText().toString().trim());
                            }
                            Utility.showPasswordChangedAlert(getActivity(), "Your password has been changed successfully.", getActivity().getSupportFragmentManager());
                        }
                    } else {
                        Utility.showErrorAlert(getActivity(), "Some thing went wrong. Please try again later.");
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
            // Reached on every path except the early return for a detached fragment.
            pDialog.dismiss();
            super.onPostExecute(result);
        }
    }

}
