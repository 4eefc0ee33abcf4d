/*
 * Builds a help screen that loads FAQ entries and tutorial videos from a SOAP web service and lets
 * the user send a support request. onCreateView inflates the layout, attaches adapters to the
 * shared faqArrayList and tutorialArrayList, and sets the button handlers. onActivityCreated then
 * starts the selectFAQs and listTutorials tasks when a connection is available. Each task makes
 * its SOAP call on a background thread and keeps the parsed reply in its own result field. Back on
 * the UI thread it appends model objects to its list and notifies that list's adapter. The submit
 * button checks the email and issue text and starts needHelp, which shows a progress dialog held
 * in pDialog and, on success, opens a dialog that switches the frame to TreatmentsFragment.
 */
package com.beldevia.bionicgym;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldevia.bionicgym.adapters.FAQExpandableListAdapter;
import com.beldevia.bionicgym.adapters.TutorialsDashboardAdapter;
import com.beldevia.bionicgym.models.FAQChildModel;
import com.beldevia.bionicgym.models.FAQGroupModel;
import com.beldevia.bionicgym.models.TutorialModel;
import com.crashlytics.android.Crashlytics;

import java.net.URL;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FAQAndSupportFragment extends Fragment{

    private View rootView;
    private EditText email_edittext,issue_edittext;
    /**
     * The adapter built in onCreateView receives this same list instance and selectFAQs appends
     * groups to it, so the list must be mutated rather than replaced once the adapter exists.
     */
    private ArrayList<FAQGroupModel> faqArrayList;
    /**
     * Shared with tutorialDashboardAdapter in the same way; listTutorials appends to it in place.
     */
    private ArrayList<TutorialModel> tutorialArrayList;
    private ExpandableListView faq_expandablelistview;
    private RecyclerView tutorial_recycleview;
    private FAQExpandableListAdapter faqExpandableListAdapter;
    private AppCompatTextView customer_support_textview,notifications_title;
    /**
     * Holds the progress dialog of the most recent needHelp task, created in its onPreExecute and
     * dismissed in its onPostExecute.
     */
    private ProgressDialog pDialog;
    private TutorialsDashboardAdapter tutorialDashboardAdapter;
    /**
     * Set by showCustomErrorAlert so the dialog's own button listener can reach and dismiss it.
     */
    private AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment returns the view and the fragment manager
        // adds it to the container.
        rootView = inflater.inflate(R.layout.fragment_help_support, container, false);
        // Runs before the other views are looked up and walks everything under R.id.parent, so
        // each non-EditText view in that tree hides the keyboard when touched.
        setupUI(rootView.findViewById(R.id.parent));
        notifications_title = rootView.findViewById(R.id.notifications_title);
        // setCompoundDrawablesWithIntrinsicBounds takes left, top, right and bottom, so each of
        // these four calls puts its icon only at the left edge of the text.
        notifications_title.setCompoundDrawablesWithIntrinsicBounds( AppCompatResources.getDrawable(getActivity(), R.drawable.ic_help), null, null, null);
        customer_support_textview = rootView.findViewById(R.id.customer_support_textview);
        customer_support_textview.setCompoundDrawablesWithIntrinsicBounds( AppCompatResources.getDrawable(getActivity(), R.drawable.ic_support_help_icon), null, null, null);
        email_edittext = rootView.findViewById(R.id.email_edittext);
        issue_edittext = rootView.findViewById(R.id.issue_edittext);
        email_edittext.setCompoundDrawablesWithIntrinsicBounds( AppCompatResources.getDrawable(getActivity(), R.drawable.ic_email), null, null, null);
        issue_edittext.setCompoundDrawablesWithIntrinsicBounds( AppCompatResources.getDrawable(getActivity(), R.drawable.ic_issue_icon), null, null, null);
        faq_expandablelistview = rootView.findViewById(R.id.faq_expandablelistview);
        // The list starts empty and the adapter shows nothing until selectFAQs fills it.
        faqArrayList=new ArrayList<>();
        faqExpandableListAdapter = new FAQExpandableListAdapter(getActivity(),faqArrayList);
        faq_expandablelistview.setAdapter(faqExpandableListAdapter);


        tutorial_recycleview = rootView.findViewById(R.id.tutorial_videos);
        // reverseLayout is true, so items are laid out from the end and the first tutorial appears
        // at the far side of the horizontal row rather than at its start.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
        tutorial_recycleview.setLayoutManager(layoutManager);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size.
        // Turning off nested scrolling keeps it out of nested scrolling with a scrolling parent.
        tutorial_recycleview.setHasFixedSize(true);
        tutorial_recycleview.setNestedScrollingEnabled(false);
        tutorialArrayList=new ArrayList<>();
        tutorialDashboardAdapter = new TutorialsDashboardAdapter(getActivity(),tutorialArrayList);
        tutorial_recycleview.setAdapter(tutorialDashboardAdapter);

        rootView.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: empty email, malformed email by
                // Utility.emailValidator, then empty issue. Only the first failing check shows its
                // alert and nothing is sent; for example, an email of only spaces trims to empty
                // and gets the first alert even if the issue is also empty.
                if(TextUtils.isEmpty(email_edittext.getText().toString().trim())){
                    Utility.showCustomErrorAlert(getActivity(), "You can't leave Email empty.",  getResources().getString(android.R.string.ok),AppCompatResources.getDrawable(getActivity(), R.drawable.ic_sorry_icon));
                }else if(!TextUtils.isEmpty(email_edittext.getText().toString().trim()) && !Utility.emailValidator(email_edittext.getText().toString().trim())) {
                    Utility.showCustomErrorAlert(getActivity(),"Enter valid Email.", getResources().getString(android.R.string.ok),AppCompatResources.getDrawable(getActivity(), R.drawable.ic_sorry_icon));
                }else if(TextUtils.isEmpty(issue_edittext.getText().toString().trim())){
                    Utility.showCustomErrorAlert(getActivity(),"You can't leave Issue empty.", getResources().getString(android.R.string.ok),AppCompatResources.getDrawable(getActivity(), R.drawable.ic_sorry_icon));
                }else {
                    try{
                        // With no connection, Utility.showAlert is shown and no request starts.
                        if (Utility.checkConn(getActivity())) {
                            // The request sends the typed email trimmed and the issue text untrimmed.
                            new needHelp().execute(email_edittext.getText().toString().trim(), issue_edittext.getText().toString());
                        } else {
                            Utility.showAlert(getActivity());
                        }
                    }catch (Exception e){
                        // An exception while starting the task is only logged to Crashlytics and
                        // printed; the user sees no message.
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                }
            }
        });

        rootView.findViewById(R.id.tips_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both video buttons open VideoPlayActivity and pass the album address in the
                // "play_url" extra, which that activity is expected to read.
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                intent.putExtra("play_url"," https://vimeo.com/album/5595898");
                getActivity().startActivity(intent);
            }
        });

        rootView.findViewById(R.id.get_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                intent.putExtra("play_url","https://vimeo.com/album/5275659");
                getActivity().startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both loads start together and finish independently in either order. When offline neither
        // runs, so both lists stay empty.
        if (Utility.checkConn(getActivity())) {
            new selectFAQs().execute();
            new listTutorials().execute();
        } else {
            Utility.showAlert(getActivity());
        }
        // This runs before either task can reach onPostExecute, which is also on the UI thread, so
        // it only refreshes the still-empty list. selectFAQs notifies again after adding rows.
        faqExpandableListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true so the home item counts as handled here, without any action taken.
        if (id == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates custom_error_dialog, fills in the given text, icon and button label, and shows it.
     * In this file it is called only for a successful needHelp reply. Its button dismisses the
     * dialog, pops the back stack and then replaces frame_layout with a new TreatmentsFragment, so
     * closing the dialog always leaves this screen.
     */
    private void showCustomErrorAlert(Context context, String dialogText, String buttonText, Drawable icon) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_error_dialog, null);

        ImageView dialog_imageview = dialogView.findViewById(R.id.dialog_imageview);
        AppCompatTextView dialog_text = dialogView.findViewById(R.id.dialog_text);
        Button dialog_button = dialogView.findViewById(R.id.dialog_button);

        dialog_text.setText(dialogText);
        dialog_imageview.setBackgroundDrawable(icon);
        dialog_button.setText(buttonText);
        dialogBuilder.setView(dialogView);
        dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertDialog != null){
                    alertDialog.dismiss();
                }
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new TreatmentsFragment()).commit();
            }
        });

        // The dialog is stored before show() so the button listener set above finds it in
        // alertDialog when clicked.
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Walks the view tree depth-first, starting from the given view, and handles every descendant
     * through the recursion.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utility.hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so the view still gets its
                    // normal handling; a button, for example, still receives its click.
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
     * Sends the support request. parms[0] is the email and parms[1] the issue text, in the order
     * the submit listener passes them. The task hands the server reply to onPostExecute as a
     * string, where only the exact text "1" counts as success.
     */
    private class needHelp extends AsyncTask<String, String, String> {
        URL url = null;
        private SoapPrimitive result;
        String responce = null;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getResources().getString(R.string.app_name) + " Loading...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... parms) {
            try {
                SoapObject request = new SoapObject(ApisList.nameSpace, ApisList.needHelp);
                request.addProperty("_usrEmail", parms[0]);
                request.addProperty("_issueDesc", parms[1]);
                // Builds a SOAP 1.1 envelope, and dotNet = true makes ksoap2 encode the parameters
                // the way .NET web services expect.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // The timeout is 180000 ms, three minutes, which is three times the 60000 ms used
                // by the two list requests.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(ApisList.getBaseURL(), 180000);
                // The SOAPAction header is the namespace followed directly by the method name.
                androidHttpTransport.call(ApisList.nameSpace + ApisList.needHelp, envelope);
                // The reply is expected to be a single primitive value. If it is a complex object,
                // the cast throws, the exception is caught below, and result stays null.
                result = (SoapPrimitive) envelope.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure, including a timeout or a cast error, leaves result null, and the null
            // return makes onPostExecute show the failure toast.
            if (result != null) {
                return result.toString();
            } else {
                return null;
            }
        }
        @Override
        protected void onPostExecute(String responce) {
            // A null reply and any reply other than "1" give the same toast; a reply of "0", for
            // example, also shows "Something went wrong try again."
            if (responce == null) {
                Toast.makeText(getActivity(), "Something went wrong try again.", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    if(TextUtils.equals(responce,"1")){
                        showCustomErrorAlert(getActivity(), "Thanks, we'll try and get back as soon as we can.",  "Close",AppCompatResources.getDrawable(getActivity(), R.mipmap.ic_launcher));
                    }else{
                        Toast.makeText(getActivity(), "Something went wrong try again.", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Log.d("", "Error while parsing the results!");
                    e.printStackTrace();
                }
            }
            // Runs after every branch, including the caught-exception path, so the progress dialog
            // is always dismissed.
            pDialog.dismiss();
            super.onPostExecute(responce);
        }
    }

    /**
     * Fetches all FAQ rows with no parameters and groups them by faqID into faqArrayList, one
     * child per row.
     */
    protected class selectFAQs extends AsyncTask<String, String, String> {
        private SoapObject result;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... parms) {
            try {
                SoapObject request = new SoapObject(ApisList.nameSpace, ApisList.selectFAQs);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(ApisList.getBaseURL(), 60000);
                androidHttpTransport.call(ApisList.nameSpace + ApisList.selectFAQs, envelope);
                // The reply is cast to a SoapObject whose properties are the individual FAQ rows.
                result = (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                // Unlike in listTutorials, a failed call here is also reported to Crashlytics.
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            if (result != null) {
                return result.toString();
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String responce) {
            super.onPostExecute(responce);
            if (responce != null) {
                try {
                    // Only properties that are SoapObjects are treated as rows, and any other
                    // property type is skipped.
                    if (result.getPropertyCount() > 0) {
                        for (int i = 0; i < result.getPropertyCount(); i++) {
                            if (result.getProperty(i) instanceof SoapObject) {
                                try {
                                    boolean isFAQAlreadyExist = false;
                                    // The group takes its id and question from the first row seen
                                    // with that faqID.
                                    FAQGroupModel faqGroupModel=new FAQGroupModel();
                                    SoapObject row = (SoapObject) result.getProperty(i);
                                    if (row.hasProperty("faqID") && row.getProperty("faqID") != null) {
                                        faqGroupModel.setFaqID(row.getProperty("faqID").toString());
                                    }
                                    if (row.hasProperty("faqQuestion") && row.getProperty("faqQuestion") != null) {
                                        faqGroupModel.setFaqQuestion(row.getProperty("faqQuestion").toString());
                                    }


                                    // Scans the existing groups for one whose faqID equals this
                                    // row's. On the first match the row is added as a child of
                                    // that group and the scan stops. A row with no faqID never
                                    // matches, so it always starts a new group. For example, rows
                                    // with faqID 7, 7, 9 in that order give two groups: group 7
                                    // with two children and group 9 with one.
                                    for(int j=0;j<faqArrayList.size();j++){
                                        if (row.hasProperty("faqID") && row.getProperty("faqID") != null) {
                                            // A fresh child is built on every pass of the scan,
                                            // but only the one built at the matching group is
                                            // stored.
                                            FAQChildModel faqChildModel = new FAQChildModel();
                                            if (row.hasProperty("faqID") && row.getProperty("faqID") != null) {
                                                faqChildModel.setFaqID(row.getProperty("faqID").toString());
                                            }
                                            if (row.hasProperty("faqQuestion") && row.getProperty("faqQuestion") != null) {
                                                faqChildModel.setFaqQuestion(row.getProperty("faqQuestion").toString());
                                            }
                                            if (row.hasProperty("faqAnswer") && row.getProperty("faqAnswer") != null) {
                                                faqChildModel.setFaqAnswer(row.getProperty("faqAnswer").toString());
                                            }

                                            if(TextUtils.equals(faqArrayList.get(j).getFaqID(),row.getProperty("faqID").toString())){
                                                isFAQAlreadyExist=true;
                                                faqArrayList.get(j).getChildArrayList().add(faqChildModel);
                                                break;
                                            }
                                        }
                                    }
                                    // On no match, the new group goes at index nextPosition, the
                                    // size before the add, so get(nextPosition) returns that
                                    // group. The row also becomes its first child, so every group
                                    // lists its own question and answer among its children.
                                    if(!isFAQAlreadyExist){
                                        int nextPosition=faqArrayList.size();
                                        faqArrayList.add(faqGroupModel);
                                        FAQChildModel faqChildModel = new FAQChildModel();
                                        if (row.hasProperty("faqID") && row.getProperty("faqID") != null) {
                                            faqChildModel.setFaqID(row.getProperty("faqID").toString());
                                        }
                                        if (row.hasProperty("faqQuestion") && row.getProperty("faqQuestion") != null) {
                                            faqChildModel.setFaqQuestion(row.getProperty("faqQuestion").toString());
                                        }
                                        if (row.hasProperty("faqAnswer") && row.getProperty("faqAnswer") != null) {
                                            faqChildModel.setFaqAnswer(row.getProperty("faqAnswer").toString());
                                        }
                                        faqArrayList.get(nextPosition).getChildArrayList().add(faqChildModel);
                                    }

                                } catch (Exception e) {
                                    // A row that fails to parse is logged and skipped, and the
                                    // remaining rows are still processed.
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The adapter is notified once, after all rows have been merged.
                        faqExpandableListAdapter.notifyDataSetChanged();
                    } else if(faqArrayList.size()==0){
                        // An empty reply hides the list view only when no FAQ groups are already
                        // present.
                        faq_expandablelistview.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.d("", "Error while parsing the results!");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches tutorial rows and appends one TutorialModel per SoapObject row to tutorialArrayList,
     * with no grouping or duplicate check.
     */
    protected class listTutorials extends AsyncTask<String, String, String> {
        private SoapObject result;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... parms) {
            try {
                SoapObject request = new SoapObject(ApisList.nameSpace, ApisList.listTutorials);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(ApisList.getBaseURL(), 60000);
                androidHttpTransport.call(ApisList.nameSpace + ApisList.listTutorials, envelope);
                result = (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                // Failures here are only printed and not sent to Crashlytics, and the null return
                // leaves the tutorial list empty.
                e.printStackTrace();
            }
            if (result != null) {
                return result.toString();
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String responce) {
            try {
                // doInBackground returns null exactly when result is null, so a non-null responce
                // guarantees result is set before getPropertyCount is called.
                if (responce != null && result.getPropertyCount() > 0) {
                    for (int i = 0; i < result.getPropertyCount(); i++) {
                        if (result.getProperty(i) instanceof SoapObject) {

                            try {
                                TutorialModel tutorialModel = new TutorialModel();
                                SoapObject row = (SoapObject) result.getProperty(i);
                                // A field that is missing or null in a row stays unset on the
                                // model. The row's imgURL is stored as the tutorial image.
                                if (row.hasProperty("tutID") && row.getProperty("tutID") != null) {
                                    tutorialModel.setTutID(row.getProperty("tutID").toString());
                                }
                                if (row.hasProperty("tutDescr") && row.getProperty("tutDescr") != null) {
                                    tutorialModel.setTutDescr(row.getProperty("tutDescr").toString());
                                }
                                if (row.hasProperty("tutURL") && row.getProperty("tutURL") != null) {
                                    tutorialModel.setTutURL(row.getProperty("tutURL").toString());
                                }
                                if (row.hasProperty("imgURL") && row.getProperty("imgURL") != null) {
                                    tutorialModel.setTutImage(row.getProperty("imgURL").toString());
                                }
                                tutorialArrayList.add(tutorialModel);
                            } catch (Exception e) {
                                // A row that throws is skipped, and the rows after it are still
                                // added.
                                e.printStackTrace();
                            }
                        }
                    }
                    // The adapter is notified once, after every row in the reply has been
                    // appended.
                    tutorialDashboardAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.d("", "Error while parsing the results!");
                e.printStackTrace();
            }
            super.onPostExecute(responce);
        }
    }
}
