/*
 * Purchase prompt data for an IPPV program, read as six ints.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;

public class CasIppvBuyDialog {
	/**
	 * 数据是否有有效
	 */
	public int bValid;
	/**
	 * 记录长度(单位字节) int = 4bytes
	 */
	public int bLenth;
	/**
	 * TVSID
	 */
	public int wTvsID;
	/**
	 * 节目包ID
	 */
	public int wPacketID;
	/**
	 * 预览时间
	 */
	public int bPreviewTime;
	/**
	 * 价格
	 */
	public int bPrice;

	/**
	 * No null or empty check here. The caller must pass a non-null parcel positioned at bValid.
	 */
	public void readFromParcel(Parcel in) {
		assert in != null;
		bValid = in.readInt();
		bLenth = in.readInt();
		wTvsID = in.readInt();
		wPacketID = in.readInt();
		bPreviewTime = in.readInt();
		bPrice = in.readInt();
	}
}
