/*
 * Reads a lock-service tuning record from a Parcel. The record holds header ints, frequency and
 * symbol rate as longs, modulation, an elementary-stream count, a byte array of stream types, and
 * then that many stream PID ints.
 */
package android.ccdt.cas.tongfang.data;

import android.os.Parcel;
import android.util.Log;

public class CasLockService {
	public int bValid;
	public int bLenth;
	
	public int wReserved;
	public long dwFreq;
	public long dwSymbol;
	public int bModulation;
	public int bEsNum;
	public int awEsPID[];
	public byte abEsType[];
	
	public void readFromParcel(Parcel inData) {
		if (null != inData && inData.dataAvail() > 0) {
			bValid = inData.readInt();
			bLenth = inData.readInt();
			wReserved = inData.readInt();
			dwFreq = inData.readLong();
			dwSymbol = inData.readLong();
			bModulation = inData.readInt();
			bEsNum = inData.readInt();
			int len = inData.readInt();
			// The stream-type array may hold at most 5 bytes; a larger or negative length is
			// logged and stops reading.
			if (len < 0 || len > 5) {
				Log.e(TAG,"abEsType length is error,len = "+len);
				return;
			}
			// Rewinds so readByteArray re-reads the length prefix and checks it against the new
			// array.
			inData.setDataPosition(inData.dataPosition() - 4);
			abEsType = new byte[len];
			inData.readByteArray(abEsType);
			// bEsNum is checked separately from the type array's length, so abEsType is already
			// filled when an oversized count aborts the PID read.
			if(bEsNum < 0 || bEsNum > 5){
				Log.e(TAG,"bEsNum too large,bEsNum = "+bEsNum);
				return;
			}
			// The PIDs follow as bEsNum bare ints with no length prefix of their own.
			awEsPID = new int[bEsNum];
			for (int i = 0; i < bEsNum; ++i) {
				awEsPID[i] = inData.readInt();
			}
		}
	}
	
	private static final String TAG = "CasLockService";

}
