/*
 * Stores text as encoded bytes along with the CharCode that encoded them, and converts back to a
 * String in toString(). A static block sets GBK as the process-wide default CharCode as soon as
 * the class loads; setDefaultCharCode() can change it later. The Parcel layout is an int code
 * value followed by a length-prefixed byte array. readFromParcel() swaps unknown or GB-family
 * codes for the current default. Anything empty or failed is stored as CharCode.Invalid with null
 * bytes, which isValid() and writeToParcel() both treat as no text.
 */
package android.ccdt.dvb.data;

import android.ccdt.utils.DvbLog;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

/*
 * 结构体'st_TextContent'是与文本相关的结构体
 * */
public final class StTextContent implements Parcelable {
    private static DvbLog sLog = new DvbLog(StTextContent.class);
    /********************************************************************************
     * Variable Definition
     ********************************************************************************/
    public CharCode codeType;
    /**
     * Bytes in the encoding named by codeType; null when there is no text.
     */
    public byte[] text;

    /********************************************************************************
     * Method Definition
     ********************************************************************************/
    //若无特殊指定，StTextContent类型变量的默认编码格式
    static {
        // Runs when the class loads, so GBK is the default before any instance is built or read
        // from a Parcel.
        CharCode.setDefaultCharCode(CharCode.GBK);
    }

    public static void setDefaultCharCode(CharCode charCode) {
        // A null code is logged and ignored, so the previous default stays in effect.
        if ( null == charCode ) {
            sLog.LOGE("setDefaultCharCode(), invalid param! charCode=" + charCode);
        }else {
            CharCode.setDefaultCharCode(charCode);
        }
    }

    public boolean isValid() {
        // codeType alone is not enough: an instance read from a Parcel can carry a real code but
        // no bytes.
        return ( codeType != CharCode.Invalid && codeType != null && text != null );
    }

    //Constructor
    public StTextContent() {
        codeType = CharCode.Invalid;
        text = null;
    }

    /**
     * Encodes with CharCode.UNICODE, not with the changeable default.
     */
    public StTextContent(String str) {
        this(str, CharCode.UNICODE);
    }

    public StTextContent(String str, CharCode charCode) {
        // A null or empty string gives the same empty state as the default constructor.
        if (null == str || 0 >= str.length()) {
            codeType = CharCode.Invalid;
            text = null;
        }else {
            // A null code falls back to the current default rather than failing.
            if ( charCode == null ) {
                charCode = CharCode.getDefaultCharCode();
            }
            try {
                // codeType is set only after the encoding succeeds, so a failed encoding leaves no
                // half-filled object.
                text = str.getBytes(charCode.getCharsetName());
                codeType = charCode;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                codeType = CharCode.Invalid;
                text = null;
            }
        }
    }

    //Object impl
    public String toString() {
        String strText = "";
        // Any instance without a code or bytes prints as an empty string; a failed decode also
        // leaves it empty.
        if ( codeType != null && codeType != CharCode.Invalid && text != null ) {
            try {
                strText = new String(text, codeType.getCharsetName());
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return strText;
    }

    public StTextContent(Parcel source) {
        // All reading happens in readFromParcel(); flags is not used there.
        readFromParcel(source, 0);
    }

    public void readFromParcel(Parcel source, int flags) {
        if (null != source) {
            // Clears both fields before reading, so this method can also refill an instance that
            // is already in use.
            codeType = CharCode.Invalid;
            text = null;
            int val = source.readInt();
            codeType = CharCode.getEnum(val);
            // An unrecognised code value is replaced by the current default instead of being kept.
            if ( null == codeType || codeType == CharCode.unknown ) {
                codeType = CharCode.getDefaultCharCode();
            }
            // These GB-family codes are also mapped to the current default, which is GBK unless
            // setDefaultCharCode() changed it.
            if ( codeType == CharCode.GB13000 || codeType == CharCode.GB18030 || codeType == CharCode.GB2312 ) {
                codeType = CharCode.getDefaultCharCode();
            }
            int dataLen = source.readInt();
            // A length of zero, one below zero, or one larger than the unread bytes leaves text
            // null, which makes the instance invalid.
            if ( dataLen > 0 && dataLen <= source.dataAvail() ) {
                text = new byte[dataLen];
                // readInt() just moved past the length; stepping back 4 bytes lets readByteArray()
                // read that length prefix itself and then the bytes.
                source.setDataPosition(source.dataPosition()-4); //reset dataPosition for readByteArray will read length and raw data at this position.
                source.readByteArray(text);
            }
        }else {
            sLog.LOGE("invalid param.");
        }
    }

    //Parcelable impl
    public void writeToParcel(Parcel dest, int fl) {
        if (null != dest) {
            // Writing the length with writeByteArray() matches the length prefix that
            // readFromParcel() reads back.
            if ( codeType != null && codeType != CharCode.Invalid && text != null ) {
                dest.writeInt(codeType.getValue());
                dest.writeByteArray(text);
            }else {
                // Example: an empty instance writes the Invalid code and a zero-length array;
                // reading it back finds length 0 and leaves text null.
                dest.writeInt(CharCode.Invalid.getValue());
                dest.writeByteArray(new byte[0]);
            }
        }else {
            sLog.LOGE("invalid param.");
        }
    }

    public final static Parcelable.Creator<StTextContent> CREATOR = new Parcelable.Creator<StTextContent>() {
        public StTextContent createFromParcel(Parcel source) {
            return new StTextContent(source);
        }

        public StTextContent[] newArray(int size) {
            return new StTextContent[size];
        }
    };

    public int describeContents() {
        return 0;
    }

}
