/*
 * Reads a fingerprint record from a Parcel: three ints, a length-prefixed byte array of up to 18
 * bytes, then the timeout int.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasFingerPrint
{
    public int bValid;
    public int bType;              //0-普通字符 1-隐形指纹 2-分割线 3-条目
    public int bLenth;

    public byte[] abFingerPrint= new byte[18];    //最大长度
    public int wTimeout;

    public CasFingerPrint() {

    }
        

    public CasFingerPrint(Parcel inData) {
        readFromParcel(inData);
    }

    public void readFromParcel(Parcel inData) {
        if (inData != null && inData.dataAvail() > 0) {
            bValid = inData.readInt();
            bType = inData.readInt();
            bLenth = inData.readInt();
            int len = inData.readInt();
            // A length outside 0–18 stops reading, so abFingerPrint and wTimeout keep their
            // previous values.
            if(len < 0 || len > 18) return;
            this.abFingerPrint = new byte[len];
            // Steps back so that readByteArray re-reads the length prefix it expects.
            inData.setDataPosition(inData.dataPosition() - 4);
            inData.readByteArray(this.abFingerPrint);
            wTimeout = inData.readInt();
        }
    }

}
