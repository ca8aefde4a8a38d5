/*
 * Reads a service-lock record of seven ints from a Parcel in declaration order. A null or
 * exhausted parcel leaves every field at its previous value.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasLockService
{
    public int bValid;
    public int bLenth;

    public int wOriNetID;
    public int wTSID;
    public int wServiceID;
    public int wDuration;       //256是一个特例，表示永久锁定该频道
    public int wReserved;

    public CasLockService() {
    }

    public CasLockService(Parcel inData) {
        readFromParcel(inData);
    }
       
    public void readFromParcel(Parcel inData) {
        if (inData != null && inData.dataAvail() > 0) {
            bValid = inData.readInt();
            bLenth = inData.readInt();
            wOriNetID = inData.readInt();
            wTSID = inData.readInt();
            wServiceID = inData.readInt();
            wDuration = inData.readInt();
            wReserved = inData.readInt();
        }
    }

}
