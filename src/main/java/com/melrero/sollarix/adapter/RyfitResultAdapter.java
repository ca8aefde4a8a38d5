/*
 * Shows one row per entry of RyfitParamUtil.PARAM_ARRAY, each built from the RyfitParam that the
 * util returns for that position. A row shows the parameter's icon, name, result text, a result
 * image, a RiFitParamsView given the whole param, and a tip. The colour entry chosen by the
 * param's result index styles the name and result text and supplies the result image.
 */
package com.melrero.sollarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrero.sollarix.R;
import com.melrero.sollarix.bean.RyfitParam;
import com.melrero.sollarix.util.RyfitParamUtil;
import com.melrero.sollarix.view.RiFitParamsView;

public class RyfitResultAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater inflater;
	private RyfitParamUtil util;
	public RyfitResultAdapter(Context context,RyfitParamUtil util) {
		mContext = context;
		this.util = util;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count is fixed by the array length, not by the util instance, so util.getParam must
		// answer every index from 0 to length - 1.
		return RyfitParamUtil.PARAM_ARRAY.length;
	}

	@Override
	public Object getItem(int position) {
		return util.getParam(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		RyfitParam option = util.getParam(position);
		if(null == convertView){
			convertView = inflater.inflate(R.layout.ryfit_result_item, null);
			holder = new ViewHolder();
			holder.setView(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The param is stored on the holder first because initParam reads it back from there
		// rather than from the position.
		holder.setData(option);
		initParam(position,holder);
		return convertView;
	}

	private void initParam(int pos,ViewHolder holder){
		RyfitParam param = holder.getData();
		holder.resultNameTv.setText(holder.getData().getName());
		// getResultIndex must lie within getColors(); for example index 2 makes colours[2] supply
		// the name colour, the result colour and the result image alike.
		holder.resultNameTv.setTextColor(param.getColors()[param.getResultIndex()].getColor());
		holder.itemImg.setImageResource(param.getImgId());
		holder.resultTv.setText(holder.getData().getResult());
		holder.resultTv.setTextColor(param.getColors()[param.getResultIndex()].getColor());
		holder.resultImg.setImageResource(param.getColors()[param.getResultIndex()].getImg());
		// The params view receives the whole param so it can draw its own detail for this row.
		holder.paramsView.setInitData(param);
		holder.descTv.setText(param.getTip());
	}
	
	/**
	 * Caches a row's child views once per inflated row and carries the param currently bound to
	 * it.
	 */
	public class ViewHolder {
		protected RyfitParam mData;
		protected View mView;
		public RiFitParamsView paramsView;
		public ImageView resultImg;
		public ImageView itemImg;
		public TextView resultNameTv;
		public TextView resultTv;
		public TextView descTv;
		
		public void setData(RyfitParam data) {
			mData = data;
		}

		public RyfitParam getData() {
			return mData;
		}
		public void setView(View v) {
			mView = v;
			itemImg = (ImageView) v.findViewById(R.id.ryfit_img);
			resultImg = (ImageView) v.findViewById(R.id.ryfit_result_img);
			resultNameTv = (TextView)v.findViewById(R.id.ryfit_result_name);
			resultTv = (TextView)v.findViewById(R.id.ryfit_result_tv);
			paramsView = (RiFitParamsView) v.findViewById(R.id.ryfit_params);
			descTv = (TextView) v.findViewById(R.id.ryfit_param_desc_tv);
		}
		
		public View getView() {
			return mView;
		}

		public View findViewById(int id) {
			return mView.findViewById(id);
		}

	}

}
