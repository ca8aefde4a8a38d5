/*
 * Initialization settings that dataToParcel writes for the native Initialize call: four ints, five
 * longs, then abVersion as a 32-entry int list.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;

public class CasInitConfig {
	/**
	 * 数据是否有效
	 */
	public int bValid;
	/**
	 * 结构体长度，扩展用
	 */
	public int bTotalLenth;
	/**
	 * 系统保留
	 */
	public int reserved;
	/**
	 * Nvm数据存储类型
	 */
	public int dwNvmType;
	/**
	 * Nvm数据存储起始地址
	 */
	public long dwNvmAddr;
	/**
	 * Nvm数据存储空间大小
	 */
	public long dwNvmSize;
	/**
	 * 机顶盒ID
	 */
	public long dwStbID;
	/**
	 * 任务优先级
	 */
	public long dwTaskPriority;
	/**
	 * 打印消息过滤控制
	 */
	public long dwPrintMask;
	/**
	 * 机顶盒生产厂商版本号
	 */
	public byte[] abVersion = new byte[32];

	public void dataToParcel(Parcel dest) {
		assert dest != null;
		dest.writeInt(bValid);
		dest.writeInt(bTotalLenth);
		dest.writeInt(reserved);
		dest.writeInt(dwNvmType);
		dest.writeLong(dwNvmAddr);
		dest.writeLong(dwNvmSize);
		dest.writeLong(dwStbID);
		dest.writeLong(dwTaskPriority);
		dest.writeLong(dwPrintMask);
		// Writes an explicit count of 32 followed by one int per byte, so abVersion must hold at
		// least 32 bytes. Each byte is sign-extended, so 0xFF is written as -1.
		dest.writeInt(32);
		for (int i = 0; i < 32; i++)
			dest.writeInt((int) abVersion[i]);
	}
}
