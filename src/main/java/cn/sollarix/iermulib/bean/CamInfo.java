/*
 * Plain holder for a camera's firmware and device details, all kept as strings, with no logic.
 */
package cn.sollarix.iermulib.bean;

/**
 * 摄像机固件信息
 */
public class CamInfo {

	public String deviceid;
	public String sn;
	public String nameplate;
	public String model;
	public String firmware;
	public String firmdate;
	public String intro;
	public String platform;
	public String mac;
	public String resolution;
	public String ip;
	public String wifi;
	public String sig;

}
