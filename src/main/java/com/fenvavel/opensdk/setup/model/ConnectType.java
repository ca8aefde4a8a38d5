/*
 * Plain int codes identify the connection type; callers compare values directly.
 */
package com.fenvavel.opensdk.setup.model;

public class ConnectType {
	/** 1:百度联网 */
	public static final int BAIDU = 1;
	/** 0:光芯联网 */
	public static final int GUANGXIN = 0;
	/** 2:林洋联网 */
	public static final int LINYANG = 2;
	/**
	 * No constant here uses 3, so the codes skip a value.
	 */
	public static final int QDLT = 4;
	// 其他
	public static final int OTHER = 50;

}
