/*
 * Carries a PIN of up to 8 bytes, written to and read from a Parcel as a length followed by one
 * int per byte; the read mirrors the write.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasPIN
{
    public int length;
    public byte[] pinData = new byte[8];
        

    public void writeToParcel(Parcel outParcel) {
        if( outParcel != null )
        {
            outParcel.writeInt(this.length);
            // length must not exceed pinData.length, or the array index goes out of bounds.
            for(int i = 0; i < this.length; ++i)
                outParcel.writeInt(this.pinData[i]);
        }
    }   

    public void readFromParcel(Parcel inParcel) {
        if(inParcel != null)
        {
            int len = inParcel.readInt();
            // The limit is the current array size. On rejection, length is unchanged but the
            // length word has already been consumed. Each int is narrowed, so 300 becomes 44.
            if(len < 0 || len > this.pinData.length) return;
            this.length = len;
            for(int i = 0; i < this.length; ++i)
                this.pinData[i] = (byte)inParcel.readInt();
        }
    }

}
