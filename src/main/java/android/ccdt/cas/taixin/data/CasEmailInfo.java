/*
 * Reads the mailbox summary from a Parcel: three ints, the latest ID, then one long per e-mail.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;

public final class CasEmailInfo {
	/**
	 * 数据是否有效
	 */
	public int bValid;
	/**
	 * 邮件数量
	 */
	public int bEmailNum;
	/**
	 * 新邮件数量
	 */
	public int bNewEmailNum;
	/**
	 * 最新一封邮件ID
	 */
	public long dwLastEmailID;
	/**
	 * 所有邮件ID
	 */
	public long[] awEmailID;

	public CasEmailInfo() {
	}

	public CasEmailInfo(Parcel in) {
		readFromParcel(in);
	}

	public void readFromParcel(Parcel in) {
		assert in != null;
		bValid = in.readInt();
		bEmailNum = in.readInt();
		bNewEmailNum = in.readInt();
		dwLastEmailID = in.readLong();
		// bEmailNum sizes the ID array, so a count of 3 consumes three more longs. There is no
		// empty-parcel check here, and a negative count throws NegativeArraySizeException.
		awEmailID = new long[bEmailNum];
		for (int i = 0; i < bEmailNum; i++) {
			awEmailID[i] = in.readLong();
		}
	}

}
