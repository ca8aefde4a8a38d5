package android.ccdt.dvb.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A structure indicates the information in multi-language, such as: channel name
 * in different languages.
 */
public class StMultLanguageDesc implements Parcelable{
    
    /** This field is not necessary. */
    public int key;
    
    /** This field is not necessary. */
    public int foreignKey;
    
    /** Language code. */
    public int languageCode;
    
    /** Specify the String. */
    public String desStr;

    /**
     * key and foreignKey start at -1 here.
     */
    public StMultLanguageDesc() {
        key = -1;
        foreignKey = -1;
        languageCode = 0;
        desStr = null;
    }
    
    /**
     * Only languageCode and desStr are read. key and foreignKey are not parceled and stay at 0,
     * not the -1 the no-argument constructor sets.
     */
    public StMultLanguageDesc(Parcel in) {
        languageCode = in.readInt();
        desStr = new StTextContent(in).toString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor: language code first, then text.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(languageCode);
        new StTextContent(desStr).writeToParcel(dest, flags);
    }
    
    public static final Parcelable.Creator<StMultLanguageDesc> CREATOR =
            new Parcelable.Creator<StMultLanguageDesc>() {
        public StMultLanguageDesc createFromParcel(Parcel in) {
            return new StMultLanguageDesc(in);
        }
        
        public StMultLanguageDesc[] newArray(int size) {
            return new StMultLanguageDesc[size];
        }
    };
    
    @Override
    public String toString() {
        return "{languageCode=" + languageCode + ", desStr=" + desStr + "}";
    }
    
}
