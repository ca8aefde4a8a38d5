/*
 * Gson wrapper for the scene list that MeasuredData stores in data as an object with a list key.
 */
package com.melrero.sollarix.bean;

import java.util.List;

public class Scenes {
	private List<HomeScene> list;

	public List<HomeScene> getList() {
		return list;
	}

	public void setList(List<HomeScene> list) {
		this.list = list;
	}
	
}
