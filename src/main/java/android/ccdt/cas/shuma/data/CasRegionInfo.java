/*
 * Reads a region record of six ints from a Parcel in declaration order: valid flag, length,
 * sector, sector status, region and subregion. A null or exhausted parcel leaves all fields
 * unchanged.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public final class CasRegionInfo
{
    public int bValid;
    public int bLenth;
    public int bSector;

    public int bSectorStatus;
    public int bRegion;
    public int bSubRegion;
            

    /**
     * Create.
     */
    public CasRegionInfo() {
    	
    }
        
    /**
     * Create.
     * 
     * @param in 
     *          the value of in.
     */
    public CasRegionInfo(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(final Parcel in)
    {
        if (in != null && in.dataAvail() > 0)
        {
            bValid = in.readInt();
            bLenth = in.readInt();
            bSector = in.readInt();
            bSectorStatus = in.readInt();

            bRegion = in.readInt();
            bSubRegion = in.readInt();
        }
    }    
}
