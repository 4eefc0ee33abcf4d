/*
 * Lists the treatments of one subcategory as rows that show a lock icon, a title and a status
 * line. getView caches the row's views once per inflated row, then on every bind picks colors and
 * icons by whether the treatment is active and turns the numeric status string into a label.
 * Instances are built inside TreatmentExpandableListAdapter for each nested list. The inflater is
 * static and so shared with every other instance of this adapter.
 */
package com.beldevia.bionicgym.adapters;

import android.content.Context;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldevia.bionicgym.R;
import com.beldevia.bionicgym.models.TreatmentChildListModel;

import java.util.ArrayList;

public class SelectTreatmentListAdapter extends BaseAdapter {

	Context context;
	private int selectedPosition;
	public static LayoutInflater inflater = null;
	private ArrayList<TreatmentChildListModel> treatmentsArrayList;

	public SelectTreatmentListAdapter(Context context, ArrayList<TreatmentChildListModel> results, int selectedListPos) {
		this.context = context;
		this.treatmentsArrayList = results;

		// Overwrites the static inflater, so the most recently built adapter's context supplies it
		// for all instances.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return treatmentsArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return treatmentsArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		AppCompatTextView title_textview;
		AppCompatTextView description_textview;
		ImageView fab_arrow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.treatment_listitem, null);
			holder.title_textview = convertView.findViewById(R.id.title_textview);
			holder.description_textview = convertView.findViewById(R.id.description_textview);
			holder.fab_arrow = convertView.findViewById(R.id.fab_arrow);
			// The arrow is hidden and the description shown once at inflation; binding later only
			// changes colors, icons and text, never visibility.
			holder.fab_arrow.setVisibility(View.GONE);
			holder.description_textview.setVisibility(View.VISIBLE);

			// One params object is shared by title and description, giving both a 24-pixel left
			// margin; setMargins takes raw pixels, not dp.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(24, 0, 0, 0);
			holder.title_textview.setLayoutParams(params);
			holder.description_textview.setLayoutParams(params);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Active rows get an open lock and primary-colored text; inactive rows get a closed lock
		// and the translucent white color on both lines.
		if (treatmentsArrayList.get(position).isActive()) {
			holder.title_textview.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(context,R.drawable.ic_lock_open), null);
			holder.title_textview.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			// Status "8" (shown as "Running...") gives a white description on an active row; any
			// other status uses the primary color.
			if(TextUtils.equals(treatmentsArrayList.get(position).getUtStatus(),"8")){
				holder.description_textview.setTextColor(context.getResources().getColor(R.color.colorWhite));
			} else {
				holder.description_textview.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			}
			// This arrow was set GONE at inflation, so the drawable chosen here and below does not
			// show.
			holder.fab_arrow.setBackgroundDrawable(AppCompatResources.getDrawable(context,R.drawable.ic_right_arrow_select));
		} else {
			holder.title_textview.setCompoundDrawablesWithIntrinsicBounds(null,null,AppCompatResources.getDrawable(context,R.drawable.ic_lock_close),null);
			holder.title_textview.setTextColor(context.getResources().getColor(R.color.colorWhiteAlpha));
			holder.description_textview.setTextColor(context.getResources().getColor(R.color.colorWhiteAlpha));
			holder.fab_arrow.setBackgroundDrawable(AppCompatResources.getDrawable(context,R.drawable.ic_disable_arrow_icon));
		}

		holder.title_textview.setText(treatmentsArrayList.get(position).getTrtDesc());
		holder.description_textview.setText(getTreatmentStatus(treatmentsArrayList.get(position).getUtStatus()));

		return convertView;
	}

	/**
	 * Maps status codes to labels: "1" Started, "2" Paused, "3" Stopped, "4" Completed, "8"
	 * Running...; any other value, including null (which TextUtils.equals compares safely), gives
	 * "Not Started".
	 */
	private String getTreatmentStatus(String status) {
		return TextUtils.equals(status, "1") ? "Started" :
				TextUtils.equals(status, "2") ? "Paused" : TextUtils.equals(status, "3") ? "Stopped" :
				 TextUtils.equals(status, "4") ? "Completed" :
						 TextUtils.equals(status, "8") ? "Running..." : "Not Started";
	}


}
