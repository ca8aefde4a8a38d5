/*
 * Reads a purse as two longs, spent and balance, from a Parcel; CasIpp reads one embedded in its
 * own record.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasPurse
{
    public long dwSpend;
    public long dwBalance;
        

    public CasPurse(){

    }
        

    public CasPurse(Parcel inData) {
        readFromParcel(inData);
    }

    public void readFromParcel (Parcel inData) {
        if (inData != null && inData.dataAvail() > 0) {
            dwSpend = inData.readLong();
            dwBalance = inData.readLong();
        }
    }
}
