/*
 * Feeds an ExpandableListView with FAQ data, where each FAQGroupModel is a question row and its
 * child list holds the answer rows. Group and child views come from separate layouts, and each is
 * cached in a ViewHolder set as the view's tag. Group rows are numbered and recolored to show
 * whether they are expanded. Child rows show only the answer text. The group list is held by
 * reference, and group and child ids are simply their positions.
 */
package com.beldevia.bionicgym.adapters;

import android.content.Context;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevia.bionicgym.R;
import com.beldevia.bionicgym.models.FAQChildModel;
import com.beldevia.bionicgym.models.FAQGroupModel;

import java.util.ArrayList;

public class FAQExpandableListAdapter extends BaseExpandableListAdapter {

	Context context;
	private int selectedChildPos;
	private String selectedId;
	private int selectedGroupPos;
	private ArrayList<FAQGroupModel> faqGroupArrayList;
	/**
	 * Static, so it is shared by every instance; each constructor call replaces it with the
	 * inflater from its own context.
	 */
	public static LayoutInflater inflater = null;

	public FAQExpandableListAdapter(Context context, ArrayList<FAQGroupModel> results) {
		this.context = context;
		this.faqGroupArrayList = results;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return faqGroupArrayList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Answer counts come straight from each group's child list, so a group with a null child
		// list cannot be counted.
		return faqGroupArrayList.get(groupPosition).getChildArrayList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		ArrayList<FAQChildModel> faqChildArrayList = faqGroupArrayList
				.get(groupPosition).getChildArrayList();
		return faqChildArrayList.get(childPosition);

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
		return false;

	}

	public class ViewHolder {
		TextView buzzCountTextView, typeTextView,title_textview,dateTextView,answer_textview;
		ImageView actionTypeButtonTextView,arrowImage;
		ImageView actionImgType,callTextView;
	}

	@SuppressWarnings({"deprecation", "ObsoleteSdkInt"})
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The same holder class serves groups and children; the views it caches are set by
		// whichever layout was inflated.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.faq_group_listitem, null);
			// The cast requires title_textview in faq_group_listitem to be an AppCompatTextView.
			holder.title_textview = (AppCompatTextView) convertView.findViewById(R.id.title_textview);
			holder.arrowImage = convertView.findViewById(R.id.fab_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FAQGroupModel faqGroupModel = faqGroupArrayList.get(groupPosition);

		// Numbering is one-based and follows the display position, so group 0 with question "Q"
		// reads "1) Q".
		holder.title_textview.setText((groupPosition+1)+") "+faqGroupModel.getFaqQuestion());

		// Both branches set the color and the arrow, so a recycled row never keeps the look of its
		// previous expanded state.
		if (isExpanded){
			holder.title_textview.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			holder.arrowImage.setBackgroundDrawable(AppCompatResources.getDrawable(context,R.drawable.ic_right_arrow_select));
		}
		else{
			holder.title_textview.setTextColor(context.getResources().getColor(R.color.colorWhite));
			holder.arrowImage.setBackgroundDrawable(AppCompatResources.getDrawable(context,R.drawable.ic_disable_arrow_icon));
		}
		
			

		return convertView;

	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.faq_child_listitem, null);
			holder.answer_textview = (AppCompatTextView) convertView.findViewById(R.id.answer_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Looked up directly from the model list rather than through getChild, with the same group
		// and child indexing.
		FAQChildModel childObject = faqGroupArrayList.get(groupPosition).getChildArrayList().get(childPosition);

		holder.answer_textview.setText(childObject.getFaqAnswer());

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;

	}

}
