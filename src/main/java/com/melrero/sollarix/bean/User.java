/*
 * Serializable family-member profile whose private fields use snake_case names. Most accessors use
 * short names instead, e.g. getName reads family_name and getAge reads family_age. Age, height,
 * weight and gender are all kept as strings. createtime and altertime have getters only, so they
 * stay null unless filled by deserialization or reflection.
 */
package com.melrero.sollarix.bean;

import java.io.Serializable;

/**
 * 用户对象实体
 */

public class User implements Serializable {

	/**
	 * Two separate ids, user_id and family_id, each with its own accessor pair.
	 */
	private String user_id;
	private String family_id;
	private String family_name;
	private String family_age;
	private String family_height;
	private String family_weight;
	private String family_gender;
	private String family_portrait;
	private String state;
	private String createtime;
	private String altertime;

	public String getFamily_id() {
		return family_id;
	}

	public void setFamily_id(String family_id) {
		this.family_id = family_id;
	}

	/**
	 * Returns user_id, whereas MeasuredData.getFamilyId returns family_id.
	 */
	public String getUserid() {
		return user_id;
	}

	public void setUserid(String userid) {
		this.user_id = userid;
	}

	public String getName() {
		return family_name;
	}

	public void setName(String name) {
		this.family_name = name;
	}

	public String getAge() {
		return family_age;
	}

	public void setAge(String age) {
		this.family_age = age;
	}

	public String getHeight() {
		return family_height;
	}

	public void setHeight(String height) {
		this.family_height = height;
	}

	public String getWeight() {
		return family_weight;
	}

	public void setWeight(String weight) {
		this.family_weight = weight;
	}

	public String getGender() {
		return family_gender;
	}

	public void setGender(String gender) {
		this.family_gender = gender;
	}

	public String getPortrait() {
		return family_portrait;
	}

	public void setPortrait(String portrait) {
		this.family_portrait = portrait;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getAltertime() {
		return altertime;
	}

}
