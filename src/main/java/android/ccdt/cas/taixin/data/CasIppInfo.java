/*
 * Wallet and IPPV history parsed from one Parcel: five header ints, then wPurseCount
 * CasChargeRecord entries followed by wIppvCount CasPayRecord entries. All entries are read
 * sequentially from the shared parcel position.
 */
package android.ccdt.cas.taixin.data;

import android.os.Parcel;

public class CasIppInfo {
	/**
	 * 数据是否有效
	 */
	public int bValid;
	/**
	 * 结构体长度
	 */
	public int bLenth;
	/**
	 * 卡内金额
	 */
	public int wBalance;
	/**
	 * 电子钱包数目
	 */
	public int wPurseCount;
	/**
	 * IPPV记录数目
	 */
	public int wIppvCount;
	/**
	 * 电子钱包数据
	 */
	public CasChargeRecord[] astPurse;
	/**
	 * IPPV记录数据
	 */
	public CasPayRecord[] astIppv;

	public CasIppInfo() {
	}

	public CasIppInfo(Parcel inData) {
		readFromParcel(inData);
	}

	public void readFromParcel(Parcel inData) {
		if (inData != null && inData.dataAvail() > 0) {
			bValid = inData.readInt();
			bLenth = inData.readInt();
			wBalance = inData.readInt();
			wPurseCount = inData.readInt();
			wIppvCount = inData.readInt();
			// The header counts drive both loops. With 2 purses and 3 IPPV records, the parcel
			// must hold 2 x 24 bytes of charge records and then 3 x 20 bytes of pay records. The
			// asserts state an expected maximum of 50 for each.
			assert wPurseCount <= 50;
			this.astPurse = new CasChargeRecord[wPurseCount];
			for (int i = 0; i < wPurseCount; i++) {
				astPurse[i] = new CasChargeRecord(inData);
			}
			assert wIppvCount <= 50;
			this.astIppv = new CasPayRecord[wIppvCount];
			for (int i = 0; i < wIppvCount; i++) {
				astIppv[i] = new CasPayRecord(inData);
			}
		}
	}
}
