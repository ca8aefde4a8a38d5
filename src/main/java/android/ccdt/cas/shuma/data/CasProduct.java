/*
 * Reads one entitled product from a Parcel: four longs, an int, then a length-prefixed name of up
 * to 22 bytes. CasEntitle reads several of these back to back from one parcel.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasProduct
{
    public long dwProductID;
    public long tmEntitleTime;      //time : day(13bit) + secs(17bit)
    public long tmBeginDate;
    public long tmExpireDate;
    public int bCanTape;
    public byte[] abProductName = new byte[22];      
        

    public CasProduct() {

    }
        

    public CasProduct(Parcel inData) {
        readFromParcel(inData);
    }


    public void readFromParcel(Parcel inData) {
        if ( inData != null && inData.dataAvail() > 0) {
            dwProductID = inData.readLong();
            tmEntitleTime = inData.readLong();
            tmBeginDate = inData.readLong();
            tmExpireDate = inData.readLong();
            bCanTape = inData.readInt();
            int nameLeng = inData.readInt();
            // Out of range leaves abProductName as it was and the parcel positioned just after the
            // length word.
            if(nameLeng < 0 || nameLeng > 22) return;
            this.abProductName = new byte[nameLeng];
            inData.setDataPosition(inData.dataPosition() - 4);
            inData.readByteArray(this.abProductName);
        }
    }
}
