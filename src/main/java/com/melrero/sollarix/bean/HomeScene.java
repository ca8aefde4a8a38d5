/*
 * Named scene with an update time and a list of HomeDeviceScene entries. The image is stored as a
 * name string, which is what Gson writes when the scene is saved inside a Scenes wrapper by
 * MeasuredData. SceneImage converts between that name and a resource id.
 */
package com.melrero.sollarix.bean;

import com.melrero.sollarix.constants.SceneImage;

import java.util.List;

public class HomeScene {
	private String name;
	private String img;
	private String uTime;
	private List<HomeDeviceScene> scenes;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImg() {
		return img;
	}
	/**
	 * Resolves the stored name on each call, so the result is whatever SceneImage gives for it,
	 * including for a null name.
	 */
	public int getImgId() {
		return SceneImage.getResourceId(img);
	}
	public void setImg(String img) {
		this.img = img;
	}
	/**
	 * Stores the name SceneImage maps the id to, not the id itself, so getImgId later goes back
	 * through the same mapping.
	 */
	public void setImg(int imgId) {
		this.img = SceneImage.getImgName(imgId);
	}
	public List<HomeDeviceScene> getScenes() {
		return scenes;
	}
	public void setScenes(List<HomeDeviceScene> scenes) {
		this.scenes = scenes;
	}
	public String getuTime() {
		return uTime;
	}
	public void setuTime(String uTime) {
		this.uTime = uTime;
	}
	
}
