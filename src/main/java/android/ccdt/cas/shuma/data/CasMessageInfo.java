/*
 * Reads a message record from a Parcel: seven ints, then the message data as a length-prefixed
 * byte array of up to 1028 bytes.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public final class CasMessageInfo
{
    public int bStatus;
    public int bType;
    public int bClass;
    public int bPriority;
    public int bFlash;
    public byte[] bMsgData = new byte[1028];
    public int bCoverage;
    public int wDuration;
        

    /**
     * Create.
     */
    public CasMessageInfo() {
    	
    }
        

    /**
     * Create.
     * 
     * @param in 
     *           the value of in.
     */
    public CasMessageInfo(Parcel in) {
        readFromParcel(in);
    }


    public void readFromParcel(final Parcel in)
    {
        assert (in != null);

        bStatus = in.readInt();
        bType = in.readInt();
        bClass = in.readInt();
        bPriority = in.readInt();
        bFlash = in.readInt();
        // Coverage and duration come before the data in the parcel, though they are declared after
        // it.
        bCoverage = in.readInt();
        wDuration = in.readInt();

        int leng = in.readInt();
        assert(leng <= 1028);
        // An out-of-range length is skipped without error: bMsgData keeps its previous array and
        // the parcel stays just past the length word.
        if(leng >= 0 && leng <= 1028)
        {
            this.bMsgData = new byte[leng];
            in.setDataPosition(in.dataPosition() - 4);
            in.readByteArray(this.bMsgData);
        }

        return;
    }

}
