/*
 * Maps each constant name to a drawable id and a color id. Static lookups work in both directions
 * by scanning values() in declaration order. The name is the constant's toString, its declared
 * name such as "img3", so renaming a constant changes which stored names resolve.
 */
package com.melrero.sollarix.constants;

import com.melrero.sollarix.R;

public enum BledeviceImage {
	warning(R.drawable.icon_bluetooth_warning , R.color.ble_warning),
	/**
	 * img and img1 share color ble_1 but use different drawables.
	 */
	img(R.drawable.icon_bluetooth_default , R.color.ble_1),
	img1(R.drawable.icon_bluetooth_1 , R.color.ble_1),
	img2(R.drawable.icon_bluetooth_2 , R.color.ble_2),
	img3(R.drawable.icon_bluetooth_3 , R.color.ble_3),
	img4(R.drawable.icon_bluetooth_4 , R.color.ble_4),
	img5(R.drawable.icon_bluetooth_5 , R.color.ble_5),
	img6(R.drawable.icon_bluetooth_6 , R.color.ble_6),
	/**
	 * img7 and img8 reuse ble_6, so getColorId gives the same color for img6 through img8.
	 */
	img7(R.drawable.icon_air , R.color.ble_6),
	img8(R.drawable.icon_smart_socket , R.color.ble_6),
	;
	
	private int resourceId;
	private int colorId;
	private BledeviceImage(int rsId , int cId){
		resourceId = rsId;
		colorId = cId;
	}
	
	public int getResourceId(){
		return resourceId;
	}
	
	public int getColorId(){
		return colorId;
	}
	
	/**
	 * Returns -1 for a null or unknown name, since equals never matches null. Callers must check
	 * for -1 before using the result as a resource.
	 */
	public static int getResourceId(String imgName){
		for(BledeviceImage item : BledeviceImage.values()){
			if(item.toString().equals(imgName)){
				return item.getResourceId();
			}
		}
		return -1;
	}
	
	public static int getColorId(String imgName){
		for(BledeviceImage item : BledeviceImage.values()){
			if(item.toString().equals(imgName)){
				return item.colorId;
			}
		}
		return -1;
	}
	
	/**
	 * The first constant whose drawable id matches wins, and null is returned when none match.
	 */
	public static String getImgName(int resourceId){
		for(BledeviceImage item : BledeviceImage.values()){
			if(item.getResourceId() == resourceId){
				return item.toString();
			}
		}
		return null;
	}
}
