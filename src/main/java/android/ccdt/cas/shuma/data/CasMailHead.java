/*
 * Reads a mail header from a Parcel: three ints, two longs, then sender, title and datetime as
 * length-prefixed byte arrays capped at 12, 22 and 8 bytes.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public final class CasMailHead
{
    public int bValid;
    public int bStatus;
    public int wTitleLenth;

    public long dwEmailID;
    public long dwVersion;
    public byte[] abNameFrom = new byte[12];
    public byte[] abTitle = new byte[22];
    public byte[] abDatetime = new byte[8];
        

    /**
     * Create.
     */
    public CasMailHead() {
    	
    }
        

    /**
     * Create.
     * 
     * @param in 
     *           the value of in.
     */
    public CasMailHead(Parcel in) {
        readFromParcel(in);
    }


    /**
     * Arrays are read in sender, title, datetime order. The first out-of-range length stops
     * reading, so later arrays keep their previous contents.
     */
    public void readFromParcel(final Parcel in)
    {
        assert (in != null);

        bValid = in.readInt();
        bStatus = in.readInt();
        // wTitleLenth is stored as sent and not compared with the title array's length.
        wTitleLenth = in.readInt();

        dwEmailID = in.readLong();
        dwVersion = in.readLong();

        int len = in.readInt();
        assert (len <= 12);
        if (len < 0 || len > 12) return;
        this.abNameFrom = new byte[len];
        // The step back lets readByteArray see the prefix again; the same is done before each
        // array.
        in.setDataPosition(in.dataPosition() - 4);
        in.readByteArray(this.abNameFrom);

        len = in.readInt();
        assert (len <= 22);
        if (len < 0 || len > 22) return;
        this.abTitle = new byte[len];
        in.setDataPosition(in.dataPosition() - 4);
        in.readByteArray(this.abTitle);
        
        len = in.readInt();
        assert (len <= 8);
        if (len < 0 || len > 8) return;
        this.abDatetime = new byte[len];
        in.setDataPosition(in.dataPosition() - 4);
        in.readByteArray(this.abDatetime);

        return;
    }

}
