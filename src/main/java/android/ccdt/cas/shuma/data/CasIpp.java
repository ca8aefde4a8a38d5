/*
 * Decodes an IPP summary record: seven ints, a length-prefixed operator name, one CasPurse, then
 * wIppvCount CasIppv records and wViewedIppCount CasViewedIppv records, all read in sequence from
 * one parcel.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasIpp
{
    public int bValid;
    public int bLenth;
    public int bSector;
    public int bReserved1;
    public int wTVSID;

    public int wIppvCount;
    public int wViewedIppCount;
    public byte[] abTVSName = new byte[22];
    /**
     * Fixed at one element; readFromParcel replaces index 0 and never reallocates the array.
     */
    public CasPurse[] astPurse = new CasPurse[1];
    public CasIppv[] astIppv = new CasIppv[250];
    public CasViewedIppv[] astViewedIpp = new CasViewedIppv[250];

    public CasIpp() {
    }
        

    public CasIpp(Parcel inData) {
        readFromParcel(inData);
    }

    public void readFromParcel(Parcel inData) {
        if (inData != null && inData.dataAvail() > 0) {
            bValid = inData.readInt();
            bLenth = inData.readInt();
            bSector = inData.readInt();
            bReserved1 = inData.readInt();
            wTVSID = inData.readInt();
            wIppvCount = inData.readInt();
            wViewedIppCount = inData.readInt();
            int len = inData.readInt();
            if(len < 0 || len > 22) return;
            this.abTVSName = new byte[len];
            inData.setDataPosition(inData.dataPosition() - 4);
            inData.readByteArray(this.abTVSName);
            // The purse is read before either count is checked, so it updates even when a count is
            // out of range.
            this.astPurse[0] = new CasPurse(inData);

            // A count outside 0–250 stops reading. The viewed list is reached only after the IPPV
            // list has been read in full.
            if(wIppvCount < 0 || wIppvCount > 250) return;
            this.astIppv = new CasIppv[wIppvCount];
            for(int i = 0; i < wIppvCount; ++i)
                this.astIppv[i] = new CasIppv(inData);

            if(wViewedIppCount < 0 || wViewedIppCount > 250) return;
            this.astViewedIpp = new CasViewedIppv[wViewedIppCount];
            for(int j = 0; j < wViewedIppCount; ++j)
                this.astViewedIpp[j] = new CasViewedIppv(inData);
        }
    }

}
