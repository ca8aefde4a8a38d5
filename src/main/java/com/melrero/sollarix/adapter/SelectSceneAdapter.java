/*
 * Lists HomeScene entries, each row showing a scene image and its name, and reuses recycled rows.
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
import com.melrero.sollarix.bean.HomeScene;

import java.util.List;

public class SelectSceneAdapter extends BaseAdapter{
	  private LayoutInflater mInflater;
	  private List<HomeScene> listScene;


	public SelectSceneAdapter(Context context,List<HomeScene> listScene) {
		 this.listScene = listScene;
		 mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not called in that case.
		return listScene==null ? 0 : listScene.size();
	}

	@Override
	public Object getItem(int position) {
		return listScene==null ? null : listScene.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeScene scene = listScene.get(position);
		// Only the row view is recycled; its image and text children are looked up again on every
		// call.
		if (convertView == null) {
			  convertView = mInflater.inflate(R.layout.select_scene_item, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.select_scene_item_img);
		TextView tv = (TextView) convertView.findViewById(R.id.select_scene_item_tv);
		tv.setText(scene.getName());
		// getImgId is used directly as a drawable resource id, so it has to name a valid drawable.
		img.setImageResource(scene.getImgId());
		return convertView;
	}
}
