/*
 * Maps scene icon names to drawable resource ids and back, each lookup scanning the constants in
 * declaration order.
 */
package com.melrero.sollarix.constants;

import com.melrero.sollarix.R;

public enum SceneImage {
	icon_scene_1(R.drawable.icon_scene_1), 
	icon_scene_2(R.drawable.icon_scene_2), 
	icon_scene_3(R.drawable.icon_scene_3), 
	icon_scene_4(R.drawable.icon_scene_4), 
	icon_scene_5(R.drawable.icon_scene_5), 
	icon_scene_6(R.drawable.icon_scene_6), 
	icon_scene_defualt(R.drawable.icon_scene_defualt);
	
	private int resourceId;

	SceneImage(int rsId) {
		this.resourceId = rsId;
	}
	
	public int getResourceId(){
		return this.resourceId;
	}
	
	/**
	 * Compares imgName with each constant's name exactly; an unknown or null name returns -1.
	 */
	public static int getResourceId(String imgName){
		 int resourceId = -1;
		for(SceneImage ri : SceneImage.values()){
			if(ri.toString().equals(imgName)){
				resourceId= ri.getResourceId();
				break;
			}
		}
		return resourceId;
	} 
	
	/**
	 * The first constant in declaration order with a matching id wins, and null is returned when
	 * none matches.
	 */
	public static String getImgName(int resourceId){
		String imgName = null;
		for(SceneImage ri : SceneImage.values()){
			if(ri.getResourceId()==resourceId){
				imgName= ri.toString();
				break;
			}
		}
		return imgName;
	}


}
