/*
 * Reads one mail body from a Parcel: three ints, two longs, then the body as a length-prefixed
 * byte array of up to 1028 bytes.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public final class CasMailContent
{
    public int bValid;
    public int bReserved;
    public int wContentLength;

    public long dwEmailID;
    public long dwVersion;
    public byte[] abContent = new byte[1028];
        

    /**
     * Create.
     */
    public CasMailContent() {
    	
    }
        

    /**
     * Create.
     * 
     * @param in 
     *           the value of in.
     */
    public CasMailContent(Parcel in) {
        readFromParcel(in);
    }


    /**
     * There is no dataAvail guard here, and the assert only runs when assertions are enabled, so a
     * null parcel fails at the first readInt.
     */
    public void readFromParcel(final Parcel in)
    {
        assert (in != null);

        bValid = in.readInt();
        bReserved = in.readInt();
        wContentLength = in.readInt();

        dwEmailID = in.readLong();
        dwVersion = in.readLong();

        int len = in.readInt();
        assert (len <= 1028);
        // Out of range leaves abContent as it was. wContentLength is a separate field and is not
        // checked against this length.
        if (len < 0 || len > 1028) return;
        this.abContent = new byte[len];
        in.setDataPosition(in.dataPosition() - 4);
        in.readByteArray(this.abContent);

        return;
    }
}
