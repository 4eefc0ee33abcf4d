/*
 * Shows a user's treatments as an expandable three-level list and a horizontal strip of tutorials,
 * loading both from a SOAP web service through AsyncTask subclasses. Each task builds its request
 * and makes the call in doInBackground, keeps the SoapObject response in a field, and parses it in
 * onPostExecute on the UI thread. Parsed rows go into treatmentModelArrayList or
 * tutorialArrayList, and then the matching adapter is told to redraw. The treatment tree is groups
 * keyed by ttID, each holding children keyed by sltID, each holding a list of
 * TreatmentChildListModel rows. A refresh listener registered with MainActivity either reloads the
 * tree or marks the last selected row with status "8", depending on whether a "workout" object is
 * stored in preferences.
 */
package com.beldevia.bionicgym;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.beldevia.bionicgym.adapters.TreatmentExpandableListAdapter;
import com.beldevia.bionicgym.adapters.TutorialsDashboardAdapter;
import com.beldevia.bionicgym.models.RunningWorkoutModel;
import com.beldevia.bionicgym.models.TreatmentChildListModel;
import com.beldevia.bionicgym.models.TreatmentChildModel;
import com.beldevia.bionicgym.models.TreatmentGroupModel;
import com.beldevia.bionicgym.models.TutorialModel;

import java.net.URL;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TreatmentsFragment extends Fragment {
    /**
     * Gets its adapter in onCreateView, and the group-expand listener set in onActivityCreated
     * lets only one group stay expanded at a time.
     */
    private ExpandableListView select_treatment_listview;
    private RecyclerView tutorial_recycleview;
    /**
     * Built over treatmentModelArrayList; each task and click handler that changes that list calls
     * notifyDataSetChanged on this adapter afterwards so the rows redraw.
     */
    private TreatmentExpandableListAdapter treatmentListAdapter;
    private TutorialsDashboardAdapter tutorialDashboardAdapter;
    /**
     * Passed to the adapter's constructor and never reassigned in this class, so the adapter
     * always receives 0.
     */
    private int selectedListPos = 0;
    /**
     * Root of the treatment tree: groups, one per distinct ttID, each holding children, one per
     * sltID, each holding the TreatmentChildListModel rows for that sltID.
     */
    private ArrayList<TreatmentGroupModel> treatmentModelArrayList;
    private ArrayList<TutorialModel> tutorialArrayList;
    private BluetoothDevice mDevice;
    private View rootView;
    /**
     * Row positions of the last clicked child, both 0 until the first click; onChildClick uses
     * them to tell a repeat click, and onRefresh uses them to find the row to mark.
     */
    private int selectedGroupPos;
    private int selectedChildPos;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_treatment_layout, container, false);
        select_treatment_listview = rootView.findViewById(R.id.select_treatment_listview);
        // Starts empty and is bound to the adapter right away, so later loads only have to fill
        // the list and call notifyDataSetChanged.
        treatmentModelArrayList = new ArrayList<>();
        treatmentListAdapter = new TreatmentExpandableListAdapter(getActivity(), treatmentModelArrayList, selectedListPos);
        select_treatment_listview.setAdapter(treatmentListAdapter);

        tutorial_recycleview = rootView.findViewById(R.id.tutorial_videos);
        // The third argument is reverseLayout = true, so the horizontal strip lays out its first
        // tutorial at the end edge instead of the start edge.
        tutorial_recycleview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));
        // Tells the RecyclerView that changes to the adapter's content don't change its own size,
        // so it can skip a full relayout when items change.
        tutorial_recycleview.setHasFixedSize(true);
        // Stops the strip from passing its scrolls on to a scrolling parent.
        tutorial_recycleview.setNestedScrollingEnabled(false);

        tutorialArrayList = new ArrayList<>();
        tutorialDashboardAdapter = new TutorialsDashboardAdapter(getActivity(), tutorialArrayList);
        tutorial_recycleview.setAdapter(tutorialDashboardAdapter);

        // Each of the two buttons opens VideoPlayActivity and gives it a fixed address under the
        // "play_url" extra; nothing from the loaded lists is used.
        rootView.findViewById(R.id.get_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                intent.putExtra("play_url", "https://vimeo.com/album/5275659");
                getActivity().startActivity(intent);
            }
        });
        rootView.findViewById(R.id.tips_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                intent.putExtra("play_url", " https://vimeo.com/album/5595898");
                getActivity().startActivity(intent);
            }
        });

        return rootView;
    }

    /**
     * Runs after onCreateView, so the list view already exists when listeners are attached. The
     * cast means the host activity must be a MainActivity, or a ClassCastException is thrown here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        select_treatment_listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // State of this listener instance, where -1 means no group has been expanded yet.
            // Example: expand group 2, then group 5, and group 2 is collapsed while previousGroup
            // becomes 5.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Re-expanding the same group after the user collapsed it collapses nothing,
                // because groupPosition equals previousGroup.
                if (previousGroup != -1 && groupPosition != previousGroup)
                    select_treatment_listview.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });

        // Child expansion is a flag on each TreatmentChildModel, not ExpandableListView state, so
        // the adapter has to read isChildExpand when it draws the row.
        select_treatment_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                /*Collapse all children of the clicked group when another child is selected.*/
                if (groupPosition == selectedGroupPos && childPosition == selectedChildPos) {

                } else {
                    // Only the clicked group's children are reset; expanded children in other
                    // groups keep their flag. Example: child 1 of group 0 is open and child 3 of
                    // group 0 is clicked, so every child in group 0 is set to false and child 3 is
                    // then toggled to true.
                    for (int i = 0; i < treatmentModelArrayList.get(groupPosition).getTreatmentChildArrayList().size(); i++) {
                        treatmentModelArrayList.get(groupPosition).getTreatmentChildArrayList().get(i).setChildExpand(false);
                    }
                }
                // Saved after the reset check, so a second click on child 3 counts as a repeat and
                // only toggles it back to false. Because both fields start at 0, a first click on
                // group 0 child 0 also skips the reset.
                selectedGroupPos = groupPosition;
                selectedChildPos = childPosition;

                /*Toggle expand or collapse of the clicked child.*/
                if (treatmentModelArrayList.get(groupPosition).getTreatmentChildArrayList().get(childPosition).isChildExpand()) {
                    treatmentModelArrayList.get(groupPosition).getTreatmentChildArrayList().get(childPosition).setChildExpand(false);
                } else {
                    treatmentModelArrayList.get(groupPosition).getTreatmentChildArrayList().get(childPosition).setChildExpand(true);
                }
                // Redraws every row so the changed expand flags take effect.
                treatmentListAdapter.notifyDataSetChanged();
                // Returning false tells ExpandableListView the click was not consumed.
                return false;
            }
        });


        ((MainActivity) getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // A null "workout" object means no workout is running, so the tree is rebuilt
                    // from the server; otherwise only the selected row is changed locally.
                    RunningWorkoutModel runningWorkoutModel = PreferencesUtility.getObjectFromSP(getContext(), "workout");
                    if (runningWorkoutModel == null) {
                        // The list is emptied right away, but the adapter is told only when
                        // getTreatmentsByID's onPostExecute parses a non-empty response.
                        treatmentModelArrayList.clear();
                        if (Utility.checkConn(getActivity())) {
                            // Passes the user ID stored under "usrID" as the task's only
                            // parameter.
                            new TreatmentsFragment.getTreatmentsByID().execute(PreferencesUtility.getStringFromSP(getActivity(), "usrID"));
                        } else {
                            Utility.showAlert(getActivity());
                        }
                    } else {
                        // Marks the row at selectedGroupPos / selectedChildPos /
                        // MainActivity.selectedPos. Any index out of range throws
                        // IndexOutOfBoundsException, which the catch below prints, leaving the
                        // list unchanged.
                        treatmentModelArrayList.get(selectedGroupPos)
                                .getTreatmentChildArrayList().get(selectedChildPos)
                                .getTreatmentChildListArrayList().get(MainActivity.selectedPos).setUtStatus("8");
                        treatmentListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        // First load after the view is created. Both tasks are started with execute(), which on
        // current Android runs them one after the other on a shared background thread. With no
        // connection an alert is shown, and nothing is loaded until a later refresh.
        if (Utility.checkConn(getActivity())) {
            new TreatmentsFragment.getTreatmentsByID().execute(PreferencesUtility.getStringFromSP(getActivity(), "usrID"));
            new listTutorials().execute();
        } else {
            Utility.showAlert(getActivity());
        }
    }

    /**
     * Same reload as onRefresh's no-workout branch, but without checking for a running workout;
     * callers can use it to force a full rebuild of the tree.
     */
    public void updateAndRereshWorkouts() {
        treatmentModelArrayList.clear();
        if (Utility.checkConn(getActivity())) {
            new TreatmentsFragment.getTreatmentsByID().execute(PreferencesUtility.getStringFromSP(getActivity(), "usrID"));
        } else {
            Utility.showAlert(getActivity());
        }
    }

    /*
     * List of Tutorials
     * */
    protected class listTutorials extends AsyncTask<String, String, String> {
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes the value
         * written in doInBackground visible on the UI thread.
         */
        private SoapObject result;

        @Override
        protected void onPreExecute() {
        }

        /**
         * Sends a SOAP 1.1 request with no parameters, in the .NET encoding style, with a 60000 ms
         * transport timeout; the SOAPAction is the namespace joined with the method name.
         */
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
                // Any failure, such as a timeout, a fault, or a response that isn't a SoapObject,
                // leaves result null, and the method returns null.
                e.printStackTrace();
            }
            // The returned string only signals success; onPostExecute parses the result field and
            // not this text.
            return result != null ? result.toString() : null;
        }

        @Override
        protected void onPostExecute(String resultString) {
            try {
                if (resultString != null) {
                    // Each property that is itself a SoapObject is one tutorial row, and other
                    // properties are skipped. A field that is missing or null is left unset on the
                    // model, not filled with a default.
                    if (result.getPropertyCount() > 0) {
                        for (int i = 0; i < result.getPropertyCount(); i++) {
                            Object property = result.getProperty(i);
                            if (property instanceof SoapObject) {
                                try {
                                    TutorialModel tutorialModel = new TutorialModel();
                                    SoapObject row = (SoapObject) property;
                                    if (row.hasProperty("tutID")) {
                                        if (row.getProperty("tutID") != null)
                                            tutorialModel.setTutID(row.getProperty("tutID").toString());
                                    }
                                    if (row.hasProperty("tutDescr")) {
                                        if (row.getProperty("tutDescr") != null)
                                            tutorialModel.setTutDescr(row.getProperty("tutDescr").toString());
                                    }
                                    if (row.hasProperty("tutURL")) {
                                        if (row.getProperty("tutURL") != null)
                                            tutorialModel.setTutURL(row.getProperty("tutURL").toString());
                                    }
                                    if (row.hasProperty("imgURL")) {
                                        if (row.getProperty("imgURL") != null)
                                            tutorialModel.setTutImage(row.getProperty("imgURL").toString());
                                    }
                                    // Rows are appended to whatever tutorialArrayList already
                                    // holds.
                                    tutorialArrayList.add(tutorialModel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // One redraw after the whole response has been read, not one per row.
                        tutorialDashboardAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                // An empty log tag is passed, so these messages can only be found by their text.
                Log.d("", "Error while parsing the results!");
                e.printStackTrace();
            }
            super.onPostExecute(resultString);
        }
    }

    /*
     * Get Treatments by unique ID.
     * */
    protected class getTreatmentsByID extends AsyncTask<String, String, String> {
        /**
         * Holds the parsed response from doInBackground for onPostExecute, as in listTutorials.
         */
        private SoapObject result;
        URL url = null;
        String responce = null;

        @Override
        protected void onPreExecute() {
        }

        /**
         * parms[0] is the user ID and is sent as "_usrID", along with a fixed "_utStatus" of "9".
         * Calling execute() with no arguments throws ArrayIndexOutOfBoundsException, which is
         * caught, so the task ends with null.
         */
        protected String doInBackground(String... parms) {
            try {
                SoapObject request = new SoapObject(ApisList.nameSpace, ApisList.getTreatmentsByID);
                request.addProperty("_usrID", parms[0]);
                request.addProperty("_utStatus", "9");

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(ApisList.getBaseURL(), 60000);
                androidHttpTransport.call(ApisList.nameSpace + ApisList.getTreatmentsByID, envelope);
                result = (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result != null ? result.toString() : null;
        }

        @Override
        protected void onPostExecute(String resultString) {
            if (resultString != null) {
                try {
                    // Only a response with at least one property rebuilds the tree; a null or
                    // empty response leaves treatmentModelArrayList as it is, which may already
                    // have been cleared by the caller.
                    if (result.getPropertyCount() > 0) {
                        // Cleared here too, so two loads that overlap don't both append their rows.
                        treatmentModelArrayList.clear();
                        // The rows are first collected into this flat list, and three passes below
                        // then turn them into groups, children, and attached rows.
                        ArrayList<TreatmentChildListModel> treatmentChildListModelArrayList = new ArrayList<>();
                        for (int i = 0; i < result.getPropertyCount(); i++) {
                            Object property = result.getProperty(i);
                            if (property instanceof SoapObject) {
                                try {
                                    TreatmentChildListModel treatmentChildListModel = new TreatmentChildListModel();
                                    SoapObject row = (SoapObject) property;
                                    if (row.hasProperty("ttID")) {
                                        if (row.getProperty("ttID") != null)
                                            treatmentChildListModel.setTtID(row.getProperty("ttID").toString());
                                    }
                                    if (row.hasProperty("ttType")) {
                                        if (row.getProperty("ttType") != null)
                                            treatmentChildListModel.setTtType(row.getProperty("ttType").toString());
                                    }
                                    if (row.hasProperty("trtID")) {
                                        if (row.getProperty("trtID") != null)
                                            treatmentChildListModel.setTrtID(row.getProperty("trtID").toString());
                                    }
                                    if (row.hasProperty("sltID")) {
                                        if (row.getProperty("sltID") != null)
                                            treatmentChildListModel.setSltID(row.getProperty("sltID").toString());
                                    }
                                    if (row.hasProperty("sltName")) {
                                        if (row.getProperty("sltName") != null)
                                            treatmentChildListModel.setSltName(row.getProperty("sltName").toString());
                                    }
                                    if (row.hasProperty("trtDesc")) {
                                        if (row.getProperty("trtDesc") != null)
                                            treatmentChildListModel.setTrtDesc(row.getProperty("trtDesc").toString());
                                    }
                                    if (row.hasProperty("trtFileName")) {
                                        if (row.getProperty("trtFileName") != null)
                                            treatmentChildListModel.setTrtFileName(row.getProperty("trtFileName").toString());
                                    }
                                    if (row.hasProperty("trtDuration")) {
                                        if (row.getProperty("trtDuration") != null)
                                            treatmentChildListModel.setTrtDuration(row.getProperty("trtDuration").toString());
                                    }
                                    if (row.hasProperty("trtFile_Int")) {
                                        if (row.getProperty("trtFile_Int") != null)
                                            treatmentChildListModel.setTrtFile_Int(row.getProperty("trtFile_Int").toString());
                                    }
                                    // Preferences are read once for every row. If a workout is
                                    // running and its trtFileName equals this row's, the row gets
                                    // status "8" in place of the server's uwStatus.
                                    // TextUtils.equals also counts two nulls as equal. If the
                                    // stored workout's getTreatmentChildListModel() returns null,
                                    // the call throws and the row is dropped through the catch
                                    // below.
                                    RunningWorkoutModel runningWorkoutModel = PreferencesUtility.getObjectFromSP(getActivity(), "workout");
                                    if (runningWorkoutModel != null && TextUtils.equals(runningWorkoutModel.getTreatmentChildListModel().getTrtFileName(), treatmentChildListModel.getTrtFileName())) {
                                        treatmentChildListModel.setUtStatus("8");
                                    } else {

                                        if (row.hasProperty("uwStatus")) {
                                            if (row.getProperty("uwStatus") != null)
                                                treatmentChildListModel.setUtStatus(row.getProperty("uwStatus").toString());
                                        }
                                    }

                                    // The server fields uwID and uwStatus are stored through
                                    // setUtID and setUtStatus, the same setters getTreatments uses
                                    // for utID and utStatus.
                                    if (row.hasProperty("uwID")) {
                                        if (row.getProperty("uwID") != null)
                                            treatmentChildListModel.setUtID(row.getProperty("uwID").toString());
                                    }
                                    if (row.hasProperty("usrID")) {
                                        if (row.getProperty("usrID") != null)
                                            treatmentChildListModel.setUsrID(row.getProperty("usrID").toString());
                                    }
                                    // Every row from this call is marked active, whatever the
                                    // server sends.
                                    treatmentChildListModel.setActive(true);
                                    treatmentChildListModelArrayList.add(treatmentChildListModel);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Pass 1: one group per distinct ttID, in the order each ttID first
                        // appears. Example: rows with ttID 2, 1, 2 give groups [2, 1], each with
                        // an empty description.
                        for (int k = 0; k < treatmentChildListModelArrayList.size(); k++) {
                            TreatmentGroupModel treatmentGroupModel = new TreatmentGroupModel();
                            treatmentGroupModel.setTtID(treatmentChildListModelArrayList.get(k).getTtID());
                            treatmentGroupModel.setTtType(treatmentChildListModelArrayList.get(k).getTtType());
                            treatmentGroupModel.setTtDescription("");

                            boolean isFound = false;
                            for (int j = 0; j < treatmentModelArrayList.size(); j++) {
                                if (TextUtils.equals(treatmentModelArrayList.get(j).getTtID(), treatmentChildListModelArrayList.get(k).getTtID())) {
                                    isFound = true;
                                    break;
                                }
                            }
                            if (!isFound)
                                treatmentModelArrayList.add(treatmentGroupModel);
                        }
                        // Pass 2: each row yields a child keyed by sltID under the group with its
                        // ttID, skipping an sltID already present in that group. Example: rows
                        // (ttID 1, sltID 5), (1, 5), (1, 7) give group 1 the children [5, 7].
                        for (int k = 0; k < treatmentChildListModelArrayList.size(); k++) {
                            TreatmentChildModel treatmentChildModel = new TreatmentChildModel();
                            treatmentChildModel.setSltID(treatmentChildListModelArrayList.get(k).getSltID());
                            treatmentChildModel.setSltName(treatmentChildListModelArrayList.get(k).getSltName());
                            treatmentChildModel.setTtID(treatmentChildListModelArrayList.get(k).getTtID());
                            treatmentChildModel.setTtType(treatmentChildListModelArrayList.get(k).getTtType());
                            for (int j = 0; j < treatmentModelArrayList.size(); j++) {
                                if (TextUtils.equals(treatmentModelArrayList.get(j).getTtID(), treatmentChildModel.getTtID())) {
                                    boolean isFound = false;
                                    for (int m = 0; m < treatmentModelArrayList.get(j).getTreatmentChildArrayList().size(); m++) {
                                        if (TextUtils.equals(treatmentModelArrayList.get(j).getTreatmentChildArrayList().get(m).getSltID(), treatmentChildModel.getSltID())) {
                                            isFound = true;
                                            break;
                                        }
                                    }
                                    if (!isFound)
                                        treatmentModelArrayList.get(j).getTreatmentChildArrayList().add(treatmentChildModel);
                                    // Stops at the first group whose ttID matches; pass 1
                                    // guarantees there is exactly one.
                                    break;
                                }
                            }
                        }

                        // Pass 3: attaches each row to a child with the same sltID. The break only
                        // leaves the inner child loop, so if two groups both hold a child with
                        // sltID 5, a row with sltID 5 is added under each of them.
                        for (int k = 0; k < treatmentChildListModelArrayList.size(); k++) {
                            TreatmentChildListModel treatmentChildListModel = treatmentChildListModelArrayList.get(k);
                            for (int j = 0; j < treatmentModelArrayList.size(); j++) {
                                for (int m = 0; m < treatmentModelArrayList.get(j).getTreatmentChildArrayList().size(); m++) {
                                    if (TextUtils.equals(treatmentModelArrayList.get(j).getTreatmentChildArrayList().get(m).getSltID(), treatmentChildListModel.getSltID())) {
                                        if (treatmentModelArrayList.get(j).getTreatmentChildArrayList().get(m).getTreatmentChildListArrayList().size() == 0) {
                                            treatmentModelArrayList.get(j).getTreatmentChildArrayList().get(m).getTreatmentChildListArrayList().add(treatmentChildListModel);
                                        } else {
                                            treatmentModelArrayList.get(j).getTreatmentChildArrayList().get(m).getTreatmentChildListArrayList().add(treatmentChildListModel);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // A single redraw once all three passes are done. A parse error in the
                        // outer try skips it and can leave a partly built tree.
                        treatmentListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Log.d("", "Error while parsing the results!");
                    e.printStackTrace();
                }
            }
            super.onPostExecute(resultString);
        }
    }

    /*
     * Get Treatments of a user.
     * */
    protected class getTreatments extends AsyncTask<String, String, String> {
        /**
         * Holds the parsed response, as in the other tasks.
         */
        private SoapObject result;
        URL url = null;
        String responce = null;

        @Override
        protected void onPreExecute() {
        }

        /**
         * Same request shape as getTreatmentsByID, sending the user ID and the fixed "_utStatus"
         * of "9", but calling the getTreatments method.
         */
        protected String doInBackground(String... parms) {
            try {
                SoapObject request = new SoapObject(ApisList.nameSpace, ApisList.getTreatments);
                request.addProperty("_usrID", parms[0]);
                request.addProperty("_utStatus", "9");

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(ApisList.getBaseURL(), 60000);
                androidHttpTransport.call(ApisList.nameSpace + ApisList.getTreatments, envelope);
                result = (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result != null ? result.toString() : null;
        }

        @Override
        protected void onPostExecute(String resultString) {
            if (resultString != null) {
                try {
                    if (result.getPropertyCount() > 0) {
                        for (int i = 0; i < result.getPropertyCount(); i++) {
                            Object property = result.getProperty(i);
                            if (property instanceof SoapObject) {
                                try {
                                    TreatmentChildListModel treatmentChildListModel = new TreatmentChildListModel();
                                    SoapObject row = (SoapObject) property;
                                    if (row.hasProperty("trtID")) {
                                        if (row.getProperty("trtID") != null)
                                            treatmentChildListModel.setTrtID(row.getProperty("trtID").toString());
                                    }
                                    // These fields are read without a hasProperty check, so a null
                                    // value throws on toString and the row is dropped through the
                                    // catch below.
                                    treatmentChildListModel.setTtID(row.getProperty("ttID").toString());
                                    treatmentChildListModel.setTtType(row.getProperty("ttType").toString());
                                    treatmentChildListModel.setTtType_Sub(row.getProperty("ttType_Sub").toString());
                                    treatmentChildListModel.setTrtDesc(row.getProperty("trtDesc").toString());
                                    // isActive is set here from the row and may be set again
                                    // below, where the "isPro" preference takes precedence.
                                    treatmentChildListModel.setActive(Boolean.parseBoolean(row.getProperty("isActive").toString()));
                                    treatmentChildListModel.setTrtDuration(row.getProperty("trtDuration").toString());
                                    if (row.hasProperty("trtFile_Int")) {
                                        if (row.getProperty("trtFile_Int") != null)
                                            treatmentChildListModel.setTrtFile_Int(row.getProperty("trtFile_Int").toString());
                                    }
                                    treatmentChildListModel.setCreatedOn(row.getProperty("createdOn").toString());

                                    if (row.hasProperty("utStatus")) {
                                        if (row.getProperty("utStatus") != null)
                                            treatmentChildListModel.setUtStatus(row.getProperty("utStatus").toString());
                                    }
                                    if (row.hasProperty("utID")) {
                                        if (row.getProperty("utID") != null)
                                            treatmentChildListModel.setUtID(row.getProperty("utID").toString());
                                    }
                                    if (row.hasProperty("usrID")) {
                                        if (row.getProperty("usrID") != null)
                                            treatmentChildListModel.setUsrID(row.getProperty("usrID").toString());
                                    }
                                    if (row.hasProperty("sltName")) {
                                        if (row.getProperty("sltName") != null)
                                            treatmentChildListModel.setSltName(row.getProperty("sltName").toString());
                                    }
                                    if (row.hasProperty("sltID")) {
                                        if (row.getProperty("sltID") != null)
                                            treatmentChildListModel.setSltID(row.getProperty("sltID").toString());
                                    }
                                    if (row.hasProperty("trtFileName")) {
                                        if (row.getProperty("trtFileName") != null)
                                            treatmentChildListModel.setTrtFileName(row.getProperty("trtFileName").toString());
                                    }
                                    // A true "isPro" flag in preferences makes every row active;
                                    // otherwise the server's isActive is applied when present and
                                    // non-null.
                                    if (PreferencesUtility.getBooleanFromSP(getActivity(), "isPro")) {
                                        treatmentChildListModel.setActive(true);
                                    } else if (row.hasProperty("isActive")) {
                                        if (row.getProperty("isActive") != null)
                                            treatmentChildListModel.setActive(Boolean.parseBoolean(row.getProperty("isActive").toString()));
                                    }


                                    // This task does not create groups or children; it only
                                    // attaches rows to children that already exist, so it needs
                                    // the tree built first. A row whose sltID matches no child is
                                    // silently dropped. As in getTreatmentsByID, the break only
                                    // leaves the inner loop, so a row can be added under matching
                                    // children in several groups.
                                    for (int j = 0; j < treatmentModelArrayList.size(); j++) {
                                        for (int k = 0; k < treatmentModelArrayList.get(j).getTreatmentChildArrayList().size(); k++) {
                                            if (TextUtils.equals(treatmentModelArrayList.get(j).getTreatmentChildArrayList().get(k).getSltID(), row.getProperty("sltID").toString())) {
                                                if (treatmentModelArrayList.get(j).getTreatmentChildArrayList().get(k).getTreatmentChildListArrayList().size() == 0 && treatmentChildListModel.getTtID().equals("1")) {
                                                    treatmentModelArrayList.get(j).getTreatmentChildArrayList().get(k).getTreatmentChildListArrayList().add(treatmentChildListModel);
                                                } else {
                                                    treatmentModelArrayList.get(j).getTreatmentChildArrayList().get(k).getTreatmentChildListArrayList().add(treatmentChildListModel);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // One redraw after every row has been handled.
                        treatmentListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Log.d("", "Error while parsing the results!");
                    e.printStackTrace();
                }
            }
            super.onPostExecute(resultString);
        }
    }

    /*
     * Get Sub Level Treatments
     * */
    protected class getSubLevelTreatments extends AsyncTask<String, String, String> {
        private SoapObject result;
        URL url = null;
        String responce = null;

        @Override
        protected void onPreExecute() {
        }

        /**
         * parms[0] is sent as "_ttID"; getTreatmentTypes starts this task with "0".
         */
        protected String doInBackground(String... parms) {
            try {
                SoapObject request = new SoapObject(ApisList.nameSpace, ApisList.getSubLevelTreatments);
                request.addProperty("_ttID", parms[0]);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(ApisList.getBaseURL(), 60000);
                androidHttpTransport.call(ApisList.nameSpace + ApisList.getSubLevelTreatments, envelope);
                result = (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result != null ? result.toString() : null;
        }

        @Override
        protected void onPostExecute(String resultString) {
            if (resultString != null) {
                try {
                    if (result.getPropertyCount() > 0) {
                        for (int i = 0; i < result.getPropertyCount(); i++) {
                            Object property = result.getProperty(i);
                            if (property instanceof SoapObject) {
                                try {
                                    TreatmentChildModel treatmentChildModel = new TreatmentChildModel();
                                    SoapObject row = (SoapObject) property;
                                    if (row.hasProperty("sltID")) {
                                        if (row.getProperty("sltID") != null)
                                            treatmentChildModel.setSltID(row.getProperty("sltID").toString());
                                    }
                                    if (row.hasProperty("sltName")) {
                                        if (row.getProperty("sltName") != null)
                                            treatmentChildModel.setSltName(row.getProperty("sltName").toString());
                                    }
                                    if (row.hasProperty("ttID")) {
                                        if (row.getProperty("ttID") != null)
                                            treatmentChildModel.setTtID(row.getProperty("ttID").toString());
                                    }
                                    if (row.hasProperty("ttType")) {
                                        if (row.getProperty("ttType") != null)
                                            treatmentChildModel.setTtType(row.getProperty("ttType").toString());
                                    }
                                    if (row.hasProperty("createdOn")) {
                                        if (row.getProperty("createdOn") != null)
                                            treatmentChildModel.setCreatedOn(row.getProperty("createdOn").toString());
                                    }

                                    // Each child goes to the first group whose ttID matches.
                                    // Children whose ttID matches no group are dropped, and the
                                    // group's existing children are not checked for duplicates.
                                    for (int j = 0; j < treatmentModelArrayList.size(); j++) {
                                        if (TextUtils.equals(treatmentModelArrayList.get(j).getTtID(), row.getProperty("ttID").toString())) {
                                            treatmentModelArrayList.get(j).getTreatmentChildArrayList().add(treatmentChildModel);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Redraws with the new children before chaining on to load the rows.
                        treatmentListAdapter.notifyDataSetChanged();
                        // Chains into getTreatmentsByID when the list has at least one group. If
                        // that response has rows, its onPostExecute clears treatmentModelArrayList
                        // and rebuilds it from its own rows, replacing the groups and children
                        // added here and by getTreatmentTypes.
                        if (treatmentModelArrayList.size() > 0) {
                            if (Utility.checkConn(getActivity())) {
                                new getTreatmentsByID().execute(PreferencesUtility.getStringFromSP(getActivity(), "usrID"));
                            } else {
                                Utility.showAlert(getActivity());
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("", "Error while parsing the results!");
                    e.printStackTrace();
                }
            }
            super.onPostExecute(resultString);
        }
    }

    /*
     * Get Treatment Types
     * */
    protected class getTreatmentTypes extends AsyncTask<String, String, String> {
        private SoapObject result;
        URL url = null;
        String responce = null;

        @Override
        protected void onPreExecute() {
        }

        /**
         * Takes no parameters; the request carries no properties.
         */
        protected String doInBackground(String... params) {
            try {
                SoapObject request = new SoapObject(ApisList.nameSpace, ApisList.getTreatmentTypes);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(ApisList.getBaseURL(), 60000);
                androidHttpTransport.call(ApisList.nameSpace + ApisList.getTreatmentTypes, envelope);
                result = (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result != null ? result.toString() : null;
        }

        @Override
        protected void onPostExecute(String resultString) {
            if (resultString != null) {
                try {
                    if (result.getPropertyCount() > 0) {
                        for (int i = 0; i < result.getPropertyCount(); i++) {
                            Object property = result.getProperty(i);
                            if (property instanceof SoapObject) {
                                try {
                                    // One group per row, appended without checking for an existing
                                    // ttID, so running the task twice on the same list gives
                                    // duplicate groups.
                                    TreatmentGroupModel treatmentGroupModel = new TreatmentGroupModel();
                                    SoapObject row = (SoapObject) property;
                                    if (row.hasProperty("ttID")) {
                                        if (row.getProperty("ttID") != null)
                                            treatmentGroupModel.setTtID(row.getProperty("ttID").toString());
                                    }
                                    if (row.hasProperty("ttType")) {
                                        if (row.getProperty("ttType") != null)
                                            treatmentGroupModel.setTtType(row.getProperty("ttType").toString());
                                    }
                                    if (row.hasProperty("ttDescription")) {
                                        if (row.getProperty("ttDescription") != null)
                                            treatmentGroupModel.setTtDescription(row.getProperty("ttDescription").toString());
                                    }
                                    if (row.hasProperty("createdOn")) {
                                        if (row.getProperty("createdOn") != null)
                                            treatmentGroupModel.setCreatedOn(row.getProperty("createdOn").toString());
                                    }
                                    treatmentModelArrayList.add(treatmentGroupModel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        treatmentListAdapter.notifyDataSetChanged();
                        // First step of a chain: types, then sub-levels for "_ttID" "0" in
                        // getSubLevelTreatments, which then starts getTreatmentsByID.
                        if (treatmentModelArrayList.size() > 0) {
                            if (Utility.checkConn(getActivity())) {
                                new getSubLevelTreatments().execute("0");
                            } else {
                                Utility.showAlert(getActivity());
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("", "Error while parsing the results!");
                    e.printStackTrace();
                }
            }
            super.onPostExecute(resultString);
        }
    }
}
