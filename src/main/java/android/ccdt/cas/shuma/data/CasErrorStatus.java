/*
 * Reads a three-int error record (valid flag, length, error code) from a Parcel; a null or
 * exhausted parcel leaves all fields unchanged.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasErrorStatus
{
    public int bValid;
    public int bLenth;

    public int iErrorCode;

    public CasErrorStatus() {

    }

    public CasErrorStatus(Parcel inData) {
        readFromParcel(inData);
    }

    public void readFromParcel(Parcel inData) {
        if (inData != null && inData.dataAvail() > 0) {
            bValid = inData.readInt();
            bLenth = inData.readInt();
            iErrorCode = inData.readInt();
        }
    }
}
