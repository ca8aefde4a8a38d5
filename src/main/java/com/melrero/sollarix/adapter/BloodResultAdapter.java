/*
 * Lists blood-pressure readings in a ListView, one row per BloodHeard entry. getView reuses
 * recycled rows through a ViewCache kept in the row's tag. It asks MumuResultUtil for a result
 * label from the systolic and diastolic values, and that label picks the row's icon and the one
 * colour shared by the label, pressure and heart-rate texts. The creation time is reformatted from
 * a full timestamp to a short month/day form.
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
import com.melrero.sollarix.bean.BloodHeard;
import com.melrero.sollarix.util.MumuResultUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class BloodResultAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<BloodHeard> bloodResult; 
	private SimpleDateFormat format;
	/**
	 * Parses the stored createtime string. The pattern must match that string exactly, or parse
	 * throws and the row's time text is not updated.
	 */
	private SimpleDateFormat fFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@SuppressLint("SimpleDateFormat")
	public BloodResultAdapter(List<BloodHeard> bloodResult,Context context) {
		this.context = context;
		this.bloodResult = bloodResult;
		this.inflater = LayoutInflater.from(context);
		format = new SimpleDateFormat("MM/dd HH:mm");
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row in that case.
		return bloodResult == null ? 0 : bloodResult.size();
	}

	@Override
	public Object getItem(int position) {
		return bloodResult == null ? null : bloodResult.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BloodHeard data = bloodResult.get(position);
		View rowView = convertView;
		ViewCache rowViewCache;
		if(null == rowView){
			rowView = inflater.inflate(R.layout.show_blood_result_item, null);
			rowViewCache = new ViewCache(rowView);
			rowView.setTag(rowViewCache);
		}else{
			rowViewCache = (ViewCache) rowView.getTag();
		}
		
		int sbpValue = data.getSbpValue();
		int dbpValue = data.getDbpValue();
		int hhValue = data.getHhValue();
		// The label string returned here is the key for both the drawable and the colour lookups
		// below, which keeps icon, label and colour consistent for each row.
		String result = MumuResultUtil.analyseReslut(context, sbpValue, dbpValue);
		rowViewCache.getResultImg().setImageDrawable(MumuResultUtil.analyseResultDrawable(context, result));	
		TextView resultTv = rowViewCache.getResultTv();
		resultTv.setText(result);
		int color = MumuResultUtil.analyseResultColor(context, result);
		resultTv.setTextColor(color);	
		// Pressure is shown as systolic over diastolic, for example 120 and 80 become 120/80.
		rowViewCache.getBloodTv().setText(sbpValue+"/"+dbpValue);
		rowViewCache.getBloodTv().setTextColor(color);
		rowViewCache.getHeardTv().setText(""+hhValue);
		rowViewCache.getHeardTv().setTextColor(color);

		try {
			// The year and the seconds are dropped: a stored value ending in 08:30:15 is shown as
			// MM/dd 08:30.
			rowViewCache.getTimeTv().setText(format.format(fFormat.parse(data.getCreatetime())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return rowView;
	}
	
	
	/**
	 * Holds one row's child views. Each getter looks its view up on first use and returns the
	 * cached reference afterwards, so findViewById runs at most once per view per row.
	 */
	public class ViewCache {
		private final View rowView;
		private ImageView resultImg;
		private TextView resultTv;
		private TextView bloodTv;
		private TextView heardTv;
		private TextView timeTv;
		
		public ViewCache(View rowView) {
			this.rowView = rowView;
		}

		public ImageView getResultImg() {
			if(null == resultImg){
				resultImg = (ImageView) rowView.findViewById(R.id.blood_result_img);
			}
			return resultImg;
		}

		public TextView getResultTv() {
			if(null == resultTv){
				resultTv = (TextView) rowView.findViewById(R.id.blood_score_tv);
			}
			return resultTv;
		}

		public TextView getBloodTv() {
			if(null == bloodTv){
				bloodTv = (TextView) rowView.findViewById(R.id.blood_reslut_tv);
			}
			return bloodTv;
		}

		public TextView getHeardTv() {
			if(null == heardTv){
				heardTv = (TextView) rowView.findViewById(R.id.heard_result_tv);
			}
			return heardTv;
		}

		public TextView getTimeTv() {
			if(null == timeTv){
				timeTv = (TextView) rowView.findViewById(R.id.blood_result_time_tv);
			}
			return timeTv;
		}
		
		
	}
}
