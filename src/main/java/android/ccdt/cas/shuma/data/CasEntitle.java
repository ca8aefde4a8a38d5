/*
 * Decodes an entitlement record: six ints, a length-prefixed name of up to 22 bytes, then
 * wProductCount CasProduct records read one after another from the same parcel.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasEntitle{

	public int bValid;
	public int bLenth;
	public int bSector;
	public int bReserved1;

	public int wTVSID;
	public int wProductCount;
	public byte[] abTVSName = new byte[22];
	public CasProduct[] astProduct = new CasProduct[250];
        

	public CasEntitle(){
		
	}


    public CasEntitle(Parcel inData) {
        readFromParcel(inData);
    }

    public void readFromParcel(Parcel inData) {
        if (inData != null && inData.dataAvail() > 0) {
            bValid = inData.readInt();
            bLenth = inData.readInt();
            bSector = inData.readInt();
            bReserved1 = inData.readInt();
            wTVSID = inData.readInt();
            wProductCount = inData.readInt();
            int len = inData.readInt();
            if(len < 0 || len > 22) return;
            this.abTVSName = new byte[len];
            inData.setDataPosition(inData.dataPosition() - 4);
            inData.readByteArray(this.abTVSName);
            // The count is checked only after the name is read. Outside 0–250, the product array
            // keeps its previous contents; a count of 0 yields an empty array.
            if(wProductCount < 0 || wProductCount > 250) return;
            this.astProduct = new CasProduct[wProductCount];
            // Each CasProduct consumes its own fields from the current position, so products must
            // appear back to back in the order sent.
            for(int i = 0; i < wProductCount; ++i)
                this.astProduct[i] = new CasProduct(inData);
        }
    }

}
