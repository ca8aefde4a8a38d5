/*
 * Reads one product entry as three ints from the parcel's current position; CasSCSectorInfo reads
 * one such entry per product.
 */
package android.ccdt.cas.irdeto.data;

import android.os.Parcel;

public final class CasSCProduct {
    public int wProduct;
    public int wStartDate;
    public int bDuration;

    public CasSCProduct() {

    }

    public CasSCProduct(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        assert (source != null);
        wProduct = source.readInt();
        wStartDate = source.readInt();

        bDuration = source.readInt();
    }
}
