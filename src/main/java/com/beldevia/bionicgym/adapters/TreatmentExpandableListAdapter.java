/*
 * Drives a three-level treatment menu on an ExpandableListView: TreatmentGroupModel rows are the
 * groups, and their TreatmentChildModel entries are the children. Each child row holds its own
 * ListViewCompat, filled with a new SelectTreatmentListAdapter over that child's treatment list.
 * The child's isChildExpand flag, kept in the model, decides whether that nested list is shown.
 * Tapping an active treatment in a nested list records its index in MainActivity.selectedPos,
 * refreshes this adapter and starts IntensityActivity. Group and child rows both inflate
 * treatment_listitem and share one ViewHolder type; a child's holder also keeps the nested list
 * view.
 */
package com.beldevia.bionicgym.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldevia.bionicgym.IntensityActivity;
import com.beldevia.bionicgym.MainActivity;
import com.beldevia.bionicgym.R;
import com.beldevia.bionicgym.Utility;
import com.beldevia.bionicgym.models.TreatmentChildListModel;
import com.beldevia.bionicgym.models.TreatmentChildModel;
import com.beldevia.bionicgym.models.TreatmentGroupModel;

import java.util.ArrayList;

public class TreatmentExpandableListAdapter extends BaseExpandableListAdapter {
    Context context;
    private int selectedChildPos;
    private String selectedId;
    private int selectedGroupPos;
    private int selectedListPos;
    private ArrayList<TreatmentGroupModel> treatmentsGroupArrayList;
    private LayoutInflater inflater = null;

    /**
     * selectedListPos is passed on unchanged to each nested SelectTreatmentListAdapter.
     */
    public TreatmentExpandableListAdapter(Context context, ArrayList<TreatmentGroupModel> results, int selectedListPos) {
        this.context = context;
        this.treatmentsGroupArrayList = results;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedListPos = selectedListPos;
    }

    @Override
    public int getGroupCount() {
        return treatmentsGroupArrayList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return treatmentsGroupArrayList.get(groupPosition).getTreatmentChildArrayList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<TreatmentChildModel> treatmentChildArrayList = treatmentsGroupArrayList.get(groupPosition).getTreatmentChildArrayList();
        return treatmentChildArrayList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private class ViewHolder {
        AppCompatTextView title_textview;
        AppCompatTextView description_textview;
        ImageView fab_arrow;
        SelectTreatmentListAdapter selectTreatmentListAdapter;
        ListViewCompat child_item_listview;
    }

    @SuppressWarnings({"deprecation", "ObsoleteSdkInt"})
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Requires the parent to be an ExpandableListView, or the cast throws.
        ExpandableListView listView = (ExpandableListView) parent;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.treatment_listitem, null);
            holder.title_textview = convertView.findViewById(R.id.title_textview);
            // Group titles are made bold once, at inflation; recycled group views keep that
            // typeface.
            holder.title_textview.setTypeface(holder.title_textview.getTypeface(), Typeface.BOLD);
            holder.description_textview = convertView.findViewById(R.id.description_textview);
            holder.fab_arrow = convertView.findViewById(R.id.fab_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception while binding is printed and the view is returned as it is, so a bad model
        // entry leaves a row with stale or empty content instead of a crash.
        try {
            TreatmentGroupModel treatmentsDataObject = treatmentsGroupArrayList.get(groupPosition);
            holder.title_textview.setText(treatmentsDataObject.getTtType());
            // Both states use a white title; only the arrow changes, pointing down when expanded
            // and right when collapsed.
            if (isExpanded) {
                holder.title_textview.setTextColor(context.getResources().getColor(R.color.colorWhite));
                holder.fab_arrow.setBackgroundDrawable(AppCompatResources.getDrawable(context,R.drawable.ic_down_arrow_select));
            } else {
                holder.title_textview.setTextColor(context.getResources().getColor(R.color.colorWhite));
                holder.fab_arrow.setBackgroundDrawable(AppCompatResources.getDrawable(context,R.drawable.ic_right_arrow_select));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.treatment_listitem, null);
            holder.title_textview = convertView.findViewById(R.id.title_textview);
            holder.description_textview = convertView.findViewById(R.id.description_textview);
            // Only child rows look up the nested list; it must exist in treatment_listitem,
            // because it is used on every child bind.
            holder.child_item_listview = convertView.findViewById(R.id.child_item_listview);
            holder.fab_arrow = convertView.findViewById(R.id.fab_arrow);
            holder.description_textview.setVisibility(View.GONE);
            holder.fab_arrow.setVisibility(View.VISIBLE);

            // Reuses the title's existing params, so the title's parent in the layout must be a
            // LinearLayout. The left margin is 14 raw pixels, set once per inflated view.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.title_textview.getLayoutParams();
            params.setMargins(14,0,0,0);
            holder.title_textview.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title_textview.setText(treatmentsGroupArrayList.get(groupPosition).getTreatmentChildArrayList().get(childPosition).getSltName());
        // A new nested adapter is built on every bind, so the nested list always reflects the
        // current model, including changes to which treatments are active.
        SelectTreatmentListAdapter selectTreatmentListAdapter = new SelectTreatmentListAdapter(context, treatmentsGroupArrayList.get(groupPosition).getTreatmentChildArrayList().get(childPosition).getTreatmentChildListArrayList(), selectedListPos);
        holder.child_item_listview.setAdapter(selectTreatmentListAdapter);

        // Called after setAdapter, so the utility is handed the list with this child's rows
        // already attached.
        Utility.setListViewHeightBasedOnChildren(holder.child_item_listview);
        // Expansion of the nested list comes from the model flag, not from the ExpandableListView,
        // so this adapter shows the flag but never changes it.
        if (!treatmentsGroupArrayList.get(groupPosition).getTreatmentChildArrayList().get(childPosition).isChildExpand()) {
            holder.title_textview.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.fab_arrow.setBackgroundDrawable(AppCompatResources.getDrawable(context,R.drawable.ic_right_arrow_select));
            holder.child_item_listview.setVisibility(View.GONE);
        } else {
            holder.title_textview.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.fab_arrow.setBackgroundDrawable(AppCompatResources.getDrawable(context,R.drawable.ic_down_arrow_select));
            holder.child_item_listview.setVisibility(View.VISIBLE);
        }
        // Installed again on every bind, replacing the previous listener; the final groupPosition
        // and childPosition tie it to the row currently being bound.
        holder.child_item_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int childnewPosition, long id) {
                try {

                    // Inactive treatments ignore taps; only an active entry updates the selection
                    // and opens the next screen.
                    if (treatmentsGroupArrayList.get(groupPosition).getTreatmentChildArrayList().get(childPosition).getTreatmentChildListArrayList().get(childnewPosition).isActive()) {
                        // The selection is stored in a static field on MainActivity, then
                        // notifyDataSetChanged rebinds the rows, which rebuilds the nested
                        // adapters.
                        MainActivity.selectedPos = childnewPosition;
                        TreatmentExpandableListAdapter.this.notifyDataSetChanged();
                        Intent intent = new Intent(context, IntensityActivity.class);
                        // Context must be an Activity for startActivityForResult. A failed cast
                        // is caught below and only printed. "position" is the index within the
                        // nested list, and the request code is 1.
                        intent.putExtra("data", treatmentsGroupArrayList.get(groupPosition).getTreatmentChildArrayList().get(childPosition).getTreatmentChildListArrayList().get(childnewPosition));
                        // The "data" extra is the TreatmentChildListModel that was tapped.
                        intent.putExtra("position", childnewPosition);
                        ((Activity) context).startActivityForResult(intent, 1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
