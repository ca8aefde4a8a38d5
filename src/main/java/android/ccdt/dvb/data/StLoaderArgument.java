/*
 * Carries ten integer parameters, each defaulting to -1: service, transport stream and network
 * ids, linkage type, manufacturer code, hardware and software versions, a serial number range and
 * a control code. It parcels them as plain ints. The Parcel constructor and writeToParcel handle
 * the same ten ints in the same order, so adding or moving a field means changing both.
 */
package android.ccdt.dvb.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class StLoaderArgument implements Parcelable {
    /**
     * The default value is -1.
     */
    public int serviceId = -1;

    /**
     * The default value is -1
     */
    public int tsId = -1;

    /**
     * The default value is -1
     */
    public int orgNetId = -1;

    /**
     * The default value is -1
     */
    public int linkageType = -1;

    /**
     * The default value is -1
     */
    public int manufactureCode = -1;

    /**
     * The default value is -1
     */
    public int hardwareVersion = -1;

    /**
     * The default value is -1
     */
    public int softwareVersion = -1;

    /**
     * The default value is -1
     */
    public int serialNumberStart = -1;

    /**
     * The default value is -1
     */
    public int serialNumberEnd = -1;

    /**
     * The default value is -1
     */
    public int controlCode = -1;

    public StLoaderArgument() {}

    /**
     * Reads the ten ints in declaration order to match writeToParcel. Nothing is validated, so a
     * -1 written by the sender stays -1.
     */
    public StLoaderArgument(Parcel in) {
        serviceId = in.readInt();
        tsId = in.readInt();
        orgNetId = in.readInt();
        linkageType = in.readInt();
        manufactureCode = in.readInt();
        hardwareVersion = in.readInt();
        softwareVersion = in.readInt();
        serialNumberStart = in.readInt();
        serialNumberEnd = in.readInt();
        controlCode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(serviceId);
        dest.writeInt(tsId);
        dest.writeInt(orgNetId);
        dest.writeInt(linkageType);
        dest.writeInt(manufactureCode);
        dest.writeInt(hardwareVersion);
        dest.writeInt(softwareVersion);
        dest.writeInt(serialNumberStart);
        dest.writeInt(serialNumberEnd);
        dest.writeInt(controlCode);
    }

    /**
     * Creator used by Parcel; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<StLoaderArgument> CREATOR =
            new Parcelable.Creator<StLoaderArgument>() {
        public StLoaderArgument createFromParcel(Parcel in) {
            return new StLoaderArgument(in);
        }

        public StLoaderArgument[] newArray(int size) {
            return new StLoaderArgument[size];
        }
    };

    @Override
    public String toString() {
        // Builds a comma-separated name=value list without braces or spaces.
        String strParam = "serviceId=" + serviceId
                + ",tsId=" + tsId
                + ",orgNetId=" + orgNetId
                + ",linkageType=" + linkageType
                + ",manufactureCode=" + manufactureCode
                + ",hardwareVersion=" + hardwareVersion
                + ",softwareVersion=" + softwareVersion
                + ",serialNumberStart=" + serialNumberStart
                + ",serialNumberEnd=" + serialNumberEnd;
        return strParam;
    }
}
