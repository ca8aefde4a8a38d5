/*
 * Shows a DeviceHouseTitle's house names as selectable entries, marking the one at its current
 * index as selected. It also toggles an arrow image owned by the caller, depending on which row is
 * being bound.
 */
package com.melrero.sollarix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrero.sollarix.R;
import com.melrero.sollarix.bean.DeviceHouseTitle;

public class ControllHouseAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private DeviceHouseTitle houses; 
	private ImageView mRightImg;
	
	@SuppressLint("SimpleDateFormat")
	public ControllHouseAdapter(DeviceHouseTitle houses,Context context,ImageView rightImg) {
		this.context = context;
		this.houses = houses;
		mRightImg = rightImg;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return houses.getHouse() == null ? 0 : houses.getHouse().size();
	}

	@Override
	public Object getItem(int position) {
		return houses == null ? null : houses.getHouse().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String house = houses.getHouse().get(position);
		View rowView;
		// Every call inflates a new row and ignores convertView, so no view state carries over
		// between binds.
		rowView = inflater.inflate(R.layout.house_item, null);		
		TextView houseTv = (TextView) rowView.findViewById(R.id.house_item_tv);
		rowView.findViewById(R.id.house_item_view);
		houseTv.setText(house);
		// The first entry has its compound drawables removed; the others keep the ones from the
		// layout.
		if(position == 0){
			houseTv.setCompoundDrawables(null, null, null, null);
		}
		// Selection comes from getCurrentIndex; after changing it, notifyDataSetChanged is needed
		// to restyle the rows.
		if(houses.getCurrentIndex() == position){
			houseTv.setSelected(true);
		}else{
			houseTv.setSelected(false);
		}
		// The shared rightImg is hidden when the row just bound is the last house and shown
		// otherwise, so its state follows the most recent getView call.
		if(position == houses.getHouse().size() -1){
			mRightImg.setVisibility(View.GONE);
		}else{
			mRightImg.setVisibility(View.VISIBLE);
		}
		return rowView;
	}
}
