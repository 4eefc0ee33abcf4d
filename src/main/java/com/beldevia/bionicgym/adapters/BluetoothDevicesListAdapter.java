package com.beldevia.bionicgym.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.beldevia.bionicgym.R;
import com.beldevia.bionicgym.models.BluetoothModel;

import java.util.ArrayList;

/**
 * Adapts a list of BluetoothModel entries for an Android ListView, where each entry is drawn
 * either as a section header or as a device row. getView inflates a row once and caches its child
 * views in a ViewHolder stored as the view's tag. Every later call reuses that holder and resets
 * visibility and text, because a recycled view can arrive in any earlier state. The list passed to
 * the constructor is kept by reference, so callers change the data there and then refresh the
 * adapter.
 */
public class BluetoothDevicesListAdapter extends BaseAdapter {

	Context context;
	private int selectedPosition;
	public LayoutInflater inflater = null;
	private ArrayList<BluetoothModel> mDeviceList;

	public BluetoothDevicesListAdapter(Context context_, ArrayList<BluetoothModel> results) {
		this.context = context_;
		mDeviceList = results;

		// Fetched once per adapter and used only when a row has to be inflated.
		inflater = (LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		AppCompatTextView title_textview;
		AppCompatTextView description_textview;
		AppCompatTextView header_title;
		ImageView fab_arrow;
		LinearLayout header_layout;
		View divider_view;
		LinearLayout content_layout;
		ProgressBar progressbar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// The fresh holder is replaced by the tagged one whenever a recycled view is passed in.
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bluetooth_listitem, null);
			holder.title_textview = convertView
					.findViewById(R.id.title_textview);
			holder.header_title = convertView
					.findViewById(R.id.header_title);
			holder.description_textview = convertView
					.findViewById(R.id.description_textview);
			// Hidden at inflation; the status check at the end of getView decides the
			// description's visibility on every bind.
			holder.description_textview.setVisibility(View.GONE);
			holder.fab_arrow = convertView.findViewById(R.id.fab_arrow);
			holder.fab_arrow.setVisibility(View.GONE);
			holder.divider_view = convertView.findViewById(R.id.divider_view);
			holder.content_layout = convertView.findViewById(R.id.content_layout);
			holder.header_layout = convertView.findViewById(R.id.header_layout);
			holder.progressbar = convertView.findViewById(R.id.progressbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Builds a short suffix from the MAC address: the first two colon-separated parts plus the
		// first character of the third, so "AA:BB:CC:DD:EE:FF" gives "AABBC". It runs before the
		// header check, so header entries also need an address with at least three parts and a
		// non-empty third part.
		String mdeviceAddress = mDeviceList.get(position).getMacAddress().split(":")[0] +
				mDeviceList.get(position).getMacAddress().split(":")[1] +
				mDeviceList.get(position).getMacAddress().split(":")[2].substring(0,1);

		// Header and device rows share one layout and differ only by which of the two inner
		// layouts is visible, so both visibilities are set in each branch.
		if (mDeviceList.get(position).isHeader()) {
			holder.header_title.setText("");
			holder.content_layout.setVisibility(View.GONE);
			holder.header_layout.setVisibility(View.VISIBLE);
			// The progress bar stays hidden on a header at position 0 and is shown on headers
			// further down.
			if(position == 0){
				holder.progressbar.setVisibility(View.GONE);
			} else {
				holder.progressbar.setVisibility(View.VISIBLE);
			}

		} else {
			// The title is the device name with the address suffix appended directly, with no
			// separator.
			holder.title_textview.setText(mDeviceList.get(position).getDeviceName() + mdeviceAddress);
			holder.description_textview.setText(mDeviceList.get(position).getMacAddress());
			holder.content_layout.setVisibility(View.VISIBLE);
			holder.header_layout.setVisibility(View.GONE);
			
		}


		// Runs after the branch above and overrides its description text: a non-empty connect
		// status replaces the text and shows the line, while an empty or null status hides it.
		if(TextUtils.isEmpty(mDeviceList.get(position).getConnectStatus())){
			holder.description_textview.setVisibility(View.GONE);
		} else {
			holder.description_textview.setVisibility(View.VISIBLE);
			holder.description_textview.setText(mDeviceList.get(position).getConnectStatus());
		}
		return convertView;

	}


}
