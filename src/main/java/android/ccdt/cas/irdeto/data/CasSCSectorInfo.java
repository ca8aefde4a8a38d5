/*
 * Reads one sector's header of eight ints from a parcel, then one three-int CasSCProduct per
 * product.
 */
package android.ccdt.cas.irdeto.data;

import android.os.Parcel;

public final class CasSCSectorInfo {
    public int bValid;
    public int bLenth;
    public int bSector;
    public int bSectorStatus;
    public int wSectorDateCode;
    public int bProductCount;
    public int wMaxSizeExtendProducts;
    public int wOrgSizeExtendProducts;
    public CasSCProduct[] pstExtendProducts = new CasSCProduct[CasConst.CAS_SC_PRODUCT_NUM];

    public CasSCSectorInfo() {
    }

    public CasSCSectorInfo(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        assert (source != null);

        bValid = source.readInt();
        bLenth = source.readInt();
        bSector = source.readInt();
        bSectorStatus = source.readInt();
        wSectorDateCode = source.readInt();
        bProductCount = source.readInt();
        wMaxSizeExtendProducts = source.readInt();
        wOrgSizeExtendProducts = source.readInt();

        // At most 64 products are read. A count of 2 consumes six more ints and fills slots 0 and
        // 1, leaving the other slots null; a zero or negative count reads nothing more.
        for (int i = 0; (i < bProductCount) && (i < CasConst.CAS_SC_PRODUCT_NUM); i++) {
            pstExtendProducts[i] = new CasSCProduct(source);
        }
    }
}
