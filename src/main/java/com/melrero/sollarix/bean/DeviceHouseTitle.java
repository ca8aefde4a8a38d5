package com.melrero.sollarix.bean;

import java.util.List;

/**
 * 房间名称列表及当前选中的房间
 */
public class DeviceHouseTitle {
	private List<String> house;
	private int currentIndex;

	public List<String> getHouse() {
		return house;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}
}
