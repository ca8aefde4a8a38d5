/*
 * Serializable camera record with checks on its status and cloud-video expiry fields; zero status
 * means offline, and for positive values bit 0x4 tells on from off.
 */
package cn.sollarix.iermulib.bean;

import java.io.Serializable;

/**
 * 摄像机实体
 */
public class FenvavelCam implements Serializable {

	/**
	 * deviceid
	 */
	public String deviceid;
	/**
	 * 摄像机描述
	 */
	public String description;
	/**
	 * 状态 0=离线
	 */
	public int status;
	public String stream_id;
	public String token;
	/**
	 * 平台类型
	 */
	public int platform_type;
	/**
	 * 云视频天数
	 */
	public String cvr_day;
	/**
	 * 云视频-过期时间
	 */
	public long cvr_expires_in;
	/**
	 * 固件升级标识
	 */
	public int need_upgrade;
	/**
	 * 摄像机截图或视频缩略图
	 */
	public String thumbnail;
	public int connect_type;
	public String connect_did;
	/**
	 * 是否分享
	 */
	public int share;
	/**
	 * 分享id
	 */
	public String shareid;
	public String uk;
	/**
	 * 视频录制的结束时间
	 */
	public long cvr_end_time;
	public int data_type;

	/**
	 * 是否离线
	 */
	public boolean isOffline() {
		return status == 0;
	}

	/**
	 * 是否关机
	 */
	public boolean isPowerOff() {
		// Example: status 5 (binary 101) has bit 0x4 set, so isPowerOn is true, while status 1
		// gives isPowerOff; a negative status makes all three status checks false.
		return status > 0 && (status & 0x4) == 0;
	}

	/**
	 * 是否开机
	 */
	public boolean isPowerOn() {
		return status > 0 && (status & 0x4) == 0x4;
	}

	/**
	 * 云视频是否过期
	 */
	public boolean isExpires() {
		// An expiry value of exactly zero already counts as expired.
		return cvr_expires_in <= 0;
	}
}
