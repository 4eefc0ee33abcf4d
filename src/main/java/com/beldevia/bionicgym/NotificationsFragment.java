/*
 * Builds the notifications screen: onCreateView inflates the layout, binds five text views and
 * gives each one a start icon, and the upgrade row also gets an end arrow. onActivityCreated then
 * attaches a click listener to the upgrade row, and the home item is handled in
 * onOptionsItemSelected.
 */
package com.beldevia.bionicgym;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class NotificationsFragment extends Fragment {

    private View rootView;
    private AppCompatTextView upgrade_pro;
    private AppCompatTextView notifications_title;
    private AppCompatTextView list_of_notifications;
    private AppCompatTextView treatment_status;
    private AppCompatTextView treatment_error;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The fields are rebound on each onCreateView, so after the view is recreated they point
        // at the new hierarchy.
        rootView = inflater.inflate(R.layout.fragment_notifications_layout, container, false);
        notifications_title = rootView.findViewById(R.id.notifications_title);
        list_of_notifications = rootView.findViewById(R.id.list_of_notifications);
        upgrade_pro = rootView.findViewById(R.id.upgrade_pro);
        treatment_status = rootView.findViewById(R.id.treatment_status);
        treatment_error = rootView.findViewById(R.id.treatment_error);


        // AppCompatResources loads these drawables in a way that also works for vector resources
        // on older API levels; getActivity is non-null here because the fragment is attached while
        // its view is created.
        notifications_title.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_notifications), null, null, null);
        list_of_notifications.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_list_of_notifications), null, null, null);
        // Sets both a start drawable and an end drawable: the pro icon before the text, the arrow
        // after it.
        upgrade_pro.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_p_pro), null, AppCompatResources.getDrawable(getActivity(), R.drawable.ic_right_arrow_select), null);

        treatment_status.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_treatment_complete_icon), null, null, null);
        treatment_error.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_treatment_failed_icon), null, null, null);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so upgrade_pro is already bound at this point.
        upgrade_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed by returning true, so the superclass never sees it; every
        // other item falls through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
