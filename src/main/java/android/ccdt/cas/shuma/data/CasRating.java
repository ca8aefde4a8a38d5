/*
 * Pairs a PIN with a rating. Both methods handle the PIN first and then the rating int, so write
 * and read match.
 */
package android.ccdt.cas.shuma.data;

import android.os.Parcel;

public class CasRating
{
    public CasPIN pinData;
    public int rating; //密码保护等级

    public CasRating(){
        pinData = new CasPIN();
    }

    public void writeToParcel(Parcel outParcel) {
        if( outParcel != null ){
            pinData.writeToParcel(outParcel);
            outParcel.writeInt(this.rating);
        }
    }   
 
    public void readFromParcel(Parcel inParcel) {
        if(inParcel != null) {
            // If the PIN length is rejected, the rating is still read from the next int.
            pinData.readFromParcel(inParcel);
            this.rating = inParcel.readInt();
        }
    }

}
