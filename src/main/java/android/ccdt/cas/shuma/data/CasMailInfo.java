/*
 * Reads a mailbox summary from a Parcel: four ints, then up to 50 mail IDs as longs.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public final class CasMailInfo
{
    public int bValid;
    public int bReserved;
    public int bEmailNum;
    public int bNewEmailNum;

    public long awEmailID[]=new long[50];
        

    /**
     * Create.
     */
    public CasMailInfo() {
    	
    }
        

    /**
     * Create.
     * 
     * @param in 
     *           the value of in.
     */
    public CasMailInfo(Parcel in) {
        readFromParcel(in);
    }


    public void readFromParcel(final Parcel in)
    {
        assert (in != null);

        bValid = in.readInt();
        bReserved = in.readInt();
        bEmailNum = in.readInt();
        bNewEmailNum = in.readInt();

        // Reads min(bEmailNum, 50) IDs, so a count of 60 reads 50 and leaves 10 unread in the
        // parcel. A zero or negative count reads none, and slots past the count keep their
        // previous values.
        for (int i = 0; i < bEmailNum && i < 50; i++)
        {
        	awEmailID[i] = in.readLong();
        }

        return;
    }

}
