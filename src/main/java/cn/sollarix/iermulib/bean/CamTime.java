/*
 * Serializable holder for a camera's scheduled power-on settings, every value kept as a string.
 */
package cn.sollarix.iermulib.bean;

import java.io.Serializable;

/**
 * 摄像机定时开机
 */
public class CamTime implements Serializable {

	public static final String TAG = "CamTime";

	public String power_cron;
	public String power_start;
	public String power_end;
	public String power_repeat;

}
