/*
 * Holds a table ID and one CRC-32 value per section, and can move them through a Parcel or through
 * a marked, comma-separated string. Both formats write the table ID first, then the CRC count,
 * then each CRC. The readers limit the count to the data actually present, so a count that is too
 * large cannot read past the end. An instance is valid only after a non-0xFF table ID and a CRC
 * array have both been set; reset() brings it back to the empty state the default constructor
 * gives.
 */
package android.ccdt.dvb.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class StTableCrc32 implements Parcelable {
    public int tableId;
    /**
     * Either null or holding at least one value; both readers leave it null when the count is zero
     * or less.
     */
    public int[] sectionCrc32;

    public StTableCrc32() {
        tableId = 0xFF;
        sectionCrc32 = null;
    }

    public StTableCrc32(Parcel source) {
        this();
        // Two ints, the table ID and the count, need 8 bytes; anything shorter leaves the defaults
        // from this().
        if ( source != null && source.dataSize() >= 8 ) {
            tableId = source.readInt();
            int numberOfCrc = source.readInt();
            // Each CRC is a 4-byte int, so the count must fit in the bytes still unread; if it
            // doesn't, sectionCrc32 stays null while tableId keeps the value just read.
            if ( numberOfCrc > 0 && numberOfCrc <= source.dataAvail() / 4 ) {
                sectionCrc32 = new int[numberOfCrc];
                for (int i=0; i < numberOfCrc; i++) {
                    sectionCrc32[i] = source.readInt();
                }
            }
        }
    }

    public void reset() {
        tableId = 0xFF;
        sectionCrc32 = null;
    }

    public boolean isValid() {
        return ( tableId != 0xFF && sectionCrc32 != null );
    }

    public void writeToParcel(Parcel dest, int fl) {
        dest.writeInt(tableId);
        // A null array is written as a count of 0, which the Parcel constructor reads back as a
        // null array.
        int nrCrc32 = ( sectionCrc32 != null ? sectionCrc32.length : 0 );
        dest.writeInt(nrCrc32);
        if ( nrCrc32 > 0 ) {
            for (int i=0; i < nrCrc32; i++) {
                dest.writeInt(sectionCrc32[i]);
            }
        }
    }

    public final static Parcelable.Creator<StTableCrc32> CREATOR = new Parcelable.Creator<StTableCrc32>() {
        public StTableCrc32 createFromParcel(Parcel source) {
            return new StTableCrc32(source);
        }

        public StTableCrc32[] newArray(int size) {
            return new StTableCrc32[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public String writeToString(String strList) {
        // Appends to the given text rather than replacing it. Example: table ID 66 with CRCs {1,
        // 2} appends "#@Crc32@#66,2,1,2," and each value, the last included, is followed by a
        // comma.
        if (null == strList) {
            strList = new String();
        }
        strList += "#@Crc32@#";
        strList += String.valueOf(tableId);
        strList += ",";
        int nrCrc32 = ( sectionCrc32 != null ? sectionCrc32.length : 0 );
        strList += (String.valueOf(nrCrc32) + ",");
        if ( nrCrc32 > 0 ) {
            for (int i=0; i < sectionCrc32.length; i++) {
                strList += (String.valueOf(sectionCrc32[i]) + ",");
            }
        }
        return strList;
    }

    public void readFromString(String strList) {
        // Everything before the marker is skipped; a null string, or one without the marker,
        // leaves the fields unchanged.
        if ( null != strList ) {
            int pos = strList.indexOf("#@Crc32@#");
            if ( pos >= 0 ) {
                String realStr = strList.substring(pos + "#@Crc32@#".length());
                if ( null != realStr && realStr.length() > 0 ) {
                    // String.split drops trailing empty strings, so "66,2,1,2," yields four parts:
                    // the table ID, the count, then the two CRCs.
                    String[] subStrs = realStr.split(",");
                    if ( subStrs != null && subStrs.length >= 2 ) {
                        tableId = Integer.parseInt(subStrs[0]);
                        int numberOfCrc = Integer.parseInt(subStrs[1]);
                        // Limits the count to the parts present: "66,5,1,2," gives only 2 CRCs. A
                        // count of zero or less gives a null array.
                        if ( numberOfCrc >= subStrs.length - 2 ) {
                            numberOfCrc = subStrs.length - 2;
                        }
                        if ( numberOfCrc > 0 ) {
                            sectionCrc32 = new int[numberOfCrc];
                            for (int i=0; i < numberOfCrc; i++) {
                                sectionCrc32[i] = Integer.parseInt(subStrs[2+i]);
                            }
                        }else {
                            sectionCrc32 = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return String.format("{tableId=%d, totalSectionNum=%d}", this.tableId, (sectionCrc32 != null ? sectionCrc32.length : 0 ));
    }
}
