/*
 * Reads a purchase prompt: three ints followed by a nested CasIppv decoded from the same parcel
 * position.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasIppvBuyInfo
{
    public int bValid;
    public int bLenth;

    public int wEcmPID;
    /**
     * Null until readFromParcel runs with data; each read replaces it with a new object.
     */
    public CasIppv stIPPInfo;

    public CasIppvBuyInfo() {
    }
        

    public CasIppvBuyInfo(Parcel inData) {
        readFromParcel(inData);
    }

    public void readFromParcel(Parcel inData) {
        if (inData != null && inData.dataAvail() > 0) {
            bValid = inData.readInt();
            bLenth = inData.readInt();
            wEcmPID = inData.readInt();
            stIPPInfo = new CasIppv(inData);
        }
    }

}
