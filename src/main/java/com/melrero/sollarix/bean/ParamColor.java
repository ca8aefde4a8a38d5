/*
 * Four ordered levels, each pairing an opaque ARGB color with a drawable id. RyfitParam takes the
 * first two, three or all four in this order, so a band index of 0 to 3 maps LOW through DANGER.
 */
package com.melrero.sollarix.bean;

import com.melrero.sollarix.R;

public enum ParamColor {
	LOW(0xFF82C5F3, R.drawable.icon_device_mumu_data_low), 
	NORMAL(0xFF96D92D, R.drawable.icon_device_mumu_data_normal), 
	HIGH(0xFFFFC320, R.drawable.icon_device_mumu_data_high), 
	DANGER(0xFFFF6541, R.drawable.icon_device_mumu_data_danger),;
	
	private int color;
	private int imgId;
	private ParamColor(int color, int imgId){
		this.color = color;
		this.imgId = imgId;
	}
	
	public int getColor() {
		return color;
	}
	public int getImg() {
		return imgId;
	}
}
