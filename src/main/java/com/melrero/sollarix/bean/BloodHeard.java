/*
 * Serializable holder for one reading: three int values, a float x, a text description, a creation
 * time kept as a string, and a measure_id. Every field has a plain getter and setter with no
 * checks or conversion.
 */
package com.melrero.sollarix.bean;

import java.io.Serializable;

public class BloodHeard implements Serializable {
	
	/**
	 * Fixed stream version: changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 12585565685l;
	
	private int sbpValue;
	private int dbpValue;
	private int hhValue;
	private String createtime;
	private String desc;
	private float x;
	/**
	 * Kept as a String here, while MeasuredData keeps its measure_id as an int.
	 */
	private String measure_id;
	public int getSbpValue() {
		return sbpValue;
	}
	public void setSbpValue(int sbpValue) {
		this.sbpValue = sbpValue;
	}
	public int getDbpValue() {
		return dbpValue;
	}
	public void setDbpValue(int dbpValue) {
		this.dbpValue = dbpValue;
	}
	public int getHhValue() {
		return hhValue;
	}
	public void setHhValue(int hhValue) {
		this.hhValue = hhValue;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getMeasure_id() {
		return measure_id;
	}
	public void setMeasure_id(String measure_id) {
		this.measure_id = measure_id;
	}
	
	
}
