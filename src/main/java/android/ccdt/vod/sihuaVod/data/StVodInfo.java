/*
 * Holds a VOD network setup: the mode, the QAM name, and a port and dotted address for each of the
 * three server types. foramtAddress packs a dotted address into an int for one type,
 * getOriginAddress reads that int back, and IntegerToIPV4 turns it into text again. The public
 * string addresses and the private packed ints are set separately, so writing one does not update
 * the other. VodProperty gathers the system property keys that name these settings.
 */
package android.ccdt.vod.sihuaVod.data;

import android.ccdt.utils.DvbLog;

public final class StVodInfo {

    private static final DvbLog sLog = new DvbLog(StVodInfo.class); 

    /**
     * IntegerToIPV4(0) returns this same text, so the string default matches the packed fields'
     * default of 0.
     */
    private static final String DefaultInvalidAddress = "0.0.0.0";

    public int        mVodMode = 0;
    public int        mQamName = 0;
    public int        mEpgServerPort = 0;
    public int        mTsgServerPort = 0;
    public int        mSrmServerPort = 0;
    /**
     * Written only by foramtAddress; a value of 0 means the address was never formatted or failed
     * to parse.
     */
    private int    mEpgServerAddressOrigin = 0;
    private int    mTsgServerAddressOrigin = 0;
    private int    mSrmServerAddressOrigin = 0;

    public String mEpgServerAddress = DefaultInvalidAddress;
    public String mTsgServerAddress = DefaultInvalidAddress;
    public String mSrmServerAddress = DefaultInvalidAddress;

    public enum ServerType {
        Epg(0),
        Tsg(1),
        Srm(2);

        /**
         * Fixed per constant as 0, 1 or 2; the switches below match on the constant itself, not on
         * this number.
         */
        private final int value;
        private ServerType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * save the vod system property here.
     */
    public interface VodProperty {
        String ConfigMode = "persist.sys.vod.net.configmode";
        String PlayMode = "persist.sys.ipqam.value";
        String QamNamee = "persist.sys.vod.sihua.qamname";
        String EpgAddress = "persist.sys.vod.sihua.epgaddr";
        String TsgAddress = "persist.sys.vod.sihua.tsgaddr";
        String SrmAddress = "persist.sys.vod.sihua.srmaddr";
        String EpgPort = "persist.sys.vod.sihua.epgport";
        String TsgPort = "persist.sys.vod.sihua.tsgport";
        String SrmPort = "persist.sys.vod.sihua.srmport";
    }

    /**
     * foramt the ip address to int, just in case save it to back to prop or other storage.
     */
    public void foramtAddress(ServerType type, String strAddress) {
        // A null type or null address logs an error and leaves all three packed fields as they
        // were.
        if (!((type == null) || (strAddress == null))) {
            switch (type) {
            	case Epg:
            	    mEpgServerAddressOrigin = IPV4ToInteger(strAddress);
            	    break;
            	case Tsg:
            	    mTsgServerAddressOrigin = IPV4ToInteger(strAddress);
            	    break;
            	case Srm:
            	    mSrmServerAddressOrigin = IPV4ToInteger(strAddress);
            	    break;
                default:
                    sLog.LOGD("foramtAddress(), not match!");
                    break;
            }
        } else
            sLog.LOGE("foramtAddress(), invalid params for address format");
    }

    /**
     * get the origin address which formated before.
     */
    public int getOriginAddress(ServerType type) {
        int iRet = 0;
        // The type must not be null here, because a switch on a null enum throws
        // NullPointerException.
        switch (type) {
        	case Epg:
        	    iRet = mEpgServerAddressOrigin;
        	    break;
        	case Tsg:
        	    iRet = mTsgServerAddressOrigin;
        	    break;
        	case Srm:
        	    iRet = mSrmServerAddressOrigin;
        	    break;
            default:
                sLog.LOGD("getOriginAddress(), not match!");
                break;  
        }
        return iRet;
    }

    /**
     * change ip address to integer format.
     */
    public static int IPV4ToInteger(String strAddress) {
        if( strAddress == null){
            sLog.LOGE("ipAddressToInt(), invalid ip address!");
            return 0;
        }

        byte[] bytes = new byte[4];
        String[] address = null;
        int iRet = 0;
        try {
            // The dot is escaped because split takes a regex. Fewer than four parts or a
            // non-numeric part throws; the catch logs it and returns 0, since iRet is set only
            // after all four parses succeed.
            address = strAddress.split("\\.");
            // The mask keeps the low 8 bits, so "300" is stored as 44.
            bytes[0] = (byte) (0xff & Integer.parseInt(address[0]));
            bytes[1] = (byte) (0xff & Integer.parseInt(address[1]));
            bytes[2] = (byte) (0xff & Integer.parseInt(address[2]));
            bytes[3] = (byte) (0xff & Integer.parseInt(address[3]));
             
            // convert the address to 4 bytes;
            iRet = bytes[3] & 0xFF;
            iRet |= ((bytes[2] << 8) & 0xFF00);
            iRet |= ((bytes[1] << 16) & 0xFF0000);
            iRet |= ((bytes[0] << 24) & 0xFF000000);
        } catch (Exception ex) {
            sLog.LOGE("format ip address failed! " + ex.getMessage());
        }
        return iRet;
    }

    /**
     * change the int to ip address.
     */
    public static String IntegerToIPV4(int address) {
        int end0 = (address >> 24) & 0xFF;
        int end1 = (address >> 16) & 0xFF;
        int end2 = (address >> 8) & 0xFF;
        int end3 = address & 0xFF;
        return (end0 + "." + end1 + "." + end2 + "." + end3);
    }
}
