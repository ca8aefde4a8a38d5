/*
 * Serializable record of one measurement row whose payload is a JSON string in data. Gson helpers
 * read and write that string either as a flat string-to-string map (setDataJSON and getDataMap) or
 * as a Scenes wrapper (setDataScenes and getScenes). Both views share the one field, so each
 * setter overwrites what the other wrote. Several accessors rename their fields: getId uses
 * measure_id, getTime uses createtime and getTag uses device_class.
 */
package com.melrero.sollarix.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 测量数据实体
 */
public class MeasuredData implements Serializable {

	private static final long serialVersionUID = 1l;

	private int measure_id;
	private String family_id;
	private String device_id;
	private String data;
	private String createtime;
	private String altertime;
	private String state;
	private String device_class;

	public int getId() {
		return measure_id;
	}

	public void setId(int id) {
		this.measure_id = id;
	}

	public String getFamilyId() {
		return family_id;
	}

	public void setFamilyId(String familyId) {
		this.family_id = familyId;
	}

	public String getDeviceid() {
		return device_id;
	}

	public void setDeviceid(String deviceid) {
		this.device_id = deviceid;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDataJSON(Map<String, String> map) {
		Gson gson = new Gson();
		setData(gson.toJson(map));
	}

	/**
	 * Null or empty data yields a new empty map. Values are read as text, numbers included.
	 */
	public Map<String, String> getDataMap() {
		Map<String, String> map;
		if (data == null || "".equals(data)) {
			map = new HashMap<String, String>();
		} else {
			Gson gson = new Gson();
			// The text null parses to a null map rather than an empty one. For example,
			// setDataJSON(null) stores "null", and this then returns null.
			map = gson.fromJson(getData(), new TypeToken<Map<String, String>>(){}.getType());
		}
		return map;
	}

	public List<HomeScene> getScenes() {
		List<HomeScene> scenes;
		// "{}" is cut short here because Gson would build a Scenes with no list and s.getList()
		// would return null.
		if (data == null || data.equals("") || data.equals("{}")) {
			return new ArrayList<HomeScene>();
		}
		Gson gson = new Gson();
		Scenes s = gson.fromJson(data, Scenes.class);
		// Gson returns null for the literal null or for blank input, and that case gives an empty
		// list.
		if (s == null) {
			scenes = new ArrayList<HomeScene>();
		} else {
			// Can still be null when the JSON lacks a list key, e.g. {"other":1}.
			scenes = s.getList();
		}
		return scenes;
	}

	public void setDataScenes(Scenes scenes) {
		Gson gson = new Gson();
		setData(gson.toJson(scenes));
	}

	public String getTime() {
		return createtime;
	}

	public void setTime(String time) {
		this.createtime = time;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTag() {
		return device_class;
	}

	public void setTag(String tag) {
		this.device_class = tag;
	}
}
