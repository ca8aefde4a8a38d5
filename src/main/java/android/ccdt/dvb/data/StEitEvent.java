/*
 * Holds one EIT event (its service, id, start date and time, duration, name, type, rating, and
 * reference service and event ids) and parcels it. The Parcel constructor reads the fields in the
 * same order writeToParcel writes them. Booleans travel as ints: 1 or 0 when written, and any
 * nonzero value reads as true. reserveId, bReserve, bRecord, bPvrRecord and repeatType are not in
 * the parcel, so a received event has them at their defaults.
 */
package android.ccdt.dvb.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class StEitEvent implements Parcelable {
    public StServiceIdent servIdent = null;
    public int eventId = 0xFFFF;
    public int startMjd = 0;
    public int startUtc = -1;
    public int durationUtc = -1;
    public String eventName = null;
    public int eventType = EitEventType.EitEventType_Invalid;
    public int parentRating = 0xFF;
    public boolean bTimeshiftEvent = false;
    public int refServiceId = 0xFFFF;
    public int refEventId = 0xFFFF;
    public boolean bHasText = false;
    public boolean bHasExtraText = false;
    // Not carried in the parcel.
    public int reserveId = 0;
    public boolean bReserve = false;
    public boolean bRecord = false;
    public boolean bPvrRecord = false;
    /**
     * Has no initializer, so it is 0 until set.
     */
    public int repeatType;
    
    /**
     * An event needs a service identity and an id in 0..0xFFFE, so the default eventId of 0xFFFF
     * marks the event as unset.
     */
    public boolean isValid() {
        return (servIdent != null) && (eventId >= 0) && (eventId < 0xFFFF);
    }
    
    public StEitEvent() {}
    
    /**
     * this() keeps the defaults for the fields not read below.
     */
    public StEitEvent(Parcel in) {
        this();
        servIdent = new StServiceIdent(in);
        eventId = in.readInt();
        startMjd = in.readInt();
        startUtc = in.readInt();
        durationUtc = in.readInt();
        eventName = new StTextContent(in).toString();
        eventType = in.readInt();
        parentRating = in.readInt();
        bTimeshiftEvent = (in.readInt() != 0) ? true : false;
        refServiceId = in.readInt();
        refEventId = in.readInt();
        bHasText = (in.readInt() != 0) ? true : false;
        bHasExtraText = (in.readInt() != 0) ? true : false;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * servIdent must be non-null here, because its writeToParcel is called directly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        servIdent.writeToParcel(dest, flags);
        dest.writeInt(eventId);
        dest.writeInt(startMjd);
        dest.writeInt(startUtc);
        dest.writeInt(durationUtc);
        new StTextContent(eventName).writeToParcel(dest, flags);
        dest.writeInt(eventType);
        dest.writeInt(parentRating);
        dest.writeInt(bTimeshiftEvent ? 1 : 0);
        dest.writeInt(refServiceId);
        dest.writeInt(refEventId);
        dest.writeInt(bHasText ? 1 : 0);
        dest.writeInt(bHasExtraText ? 1 : 0);
    }
    
    public static final Parcelable.Creator<StEitEvent> CREATOR =
            new Parcelable.Creator<StEitEvent>() {
        public StEitEvent createFromParcel(Parcel in) {
            return new StEitEvent(in);
        }
        
        public StEitEvent[] newArray(int size) {
            return new StEitEvent[size];
        }
    };

    /**
     * The date and time fields print in hex without a prefix; for example, startUtc 0x123000
     * prints as 123000.
     */
    @Override
    public String toString() {
        return !isValid() ? "<invalid>" : (
                "{servIdent=" + servIdent + ", eventId=" + eventId + ", eventName=" + eventName
                + ", startMjd=" + Integer.toHexString(startMjd) + ", startUtc=" + Integer.toHexString(startUtc)
                + ", durationUtc=" + Integer.toHexString(durationUtc) + "}");
    }
    
    /**
     * Integer codes for eventType. A new event starts at EitEventType_Invalid (0xFF).
     */
    public static final class EitEventType {
        public static final int EitEventType_P = 0;
        public static final int EitEventType_F = 1;
        public static final int EitEventType_PFoth = 2;
        public static final int EitEventType_Sch = 3;
        public static final int EitEventType_Invalid = 0xFF;
    }
}
