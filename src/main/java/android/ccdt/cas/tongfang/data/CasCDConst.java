/*
 * Holds the integer codes and size limits shared by the CA data classes: buffer lengths,
 * message-class bit flags, status codes, debug print masks and library return codes.
 */
package android.ccdt.cas.tongfang.data;

public class CasCDConst {
	/**
	 * Fixed counts and byte lengths; CAS_EMAIL_CONTENT_LENTH (160) and CAS_EMAIL_TITLE_LENTH (30)
	 * are the bounds asserted when CasEmailContent and CasEmailHead read their arrays from a
	 * Parcel.
	 */
	public static final int CAS_SC_SECTOR_NUM = 4;
	public static final int CAS_LOCK_SERVICE_ESNUM = 5;
	public static final int CAS_IPPV_PRICE_NUM = 2;
	public static final int CAS_FINGER_LENTH = 16;
	public static final int CAS_OSD_LENTH = 180;
	public static final int CAS_EMAIL_CONTENT_LENTH = 160;
	public static final int CAS_EMAIL_TITLE_LENTH = 30;
	public static final int CAS_EMAIL_MAX_NUM = 100;
	/**
	 * Bit flags with one bit per message class, from 1 up to 0x4000, so classes combine with OR
	 * and are tested with AND; CA_MSG_CLASS_ALL (0xFFFF) sets all 16 low bits and NONE is 0.
	 */
	public static final class CaEventType{

	    public static final int CA_MSG_CLASS_ALL      =0xFFFF;        
	    public static final int CA_MSG_CLASS_NONE     = 0;        
	    public static final int CA_MSG_CLASS_ERRMSG   = 1;
	    public static final int CA_MSG_CLASS_EMAIL = 2;
	    public static final int CA_MSG_CLASS_ANOUNCE = 4;
	    public static final int CA_MSG_CLASS_OSD = 8;
	    public static final int CA_MSG_CLASS_FINGER = 0x0010;
	    public static final int CA_MSG_CLASS_IPPV = 0x0020;
	    public static final int CA_MSG_CLASS_AV = 0x0040;
	    public static final int CA_MSG_CLASS_STB = 0x0080;
	    public static final int CA_MSG_CLASS_REGION = 0x0100;
	    public static final int CA_MSG_CLASS_UBROADCAST = 0x0200;
	    public static final int CA_MSG_CLASS_UPDATE = 0x1000;
	    public static final int CA_MSG_CLASS_PROGRESS =0x2000;
	    public static final int CA_MSG_CLASS_FEED =0x0400;
	    public static final int CA_MSG_CLASS_DETITLE = 0x0800;
	    public static final int CA_MSG_CLASS_PREVIEW = 0x4000;
	    /**
	     * 0x3000 holds the same bits as CA_MSG_CLASS_UPDATE | CA_MSG_CLASS_PROGRESS, so an AND
	     * test against it also matches either of those classes alone.
	     */
	    public static final int CA_MSG_MAIL_OTA_UPDATE = 0x3000;
	    
	}

	/**
	 * Plain status codes, not flags: 0 to 25 run consecutively, followed by 32, 33 and 100, and a
	 * new code must avoid all of these values.
	 */
	public static final class CaErrorType{

	    public static final int CAS_ERROR_STATUS_PLAYOK = 0;
	    public static final int CAS_ERROR_STATUS_BADCARD= 1;
	    public static final int CAS_ERROR_STATUS_EXPICARD= 2;
	    public static final int CAS_ERROR_STATUS_INSERTCARD= 3;
	    public static final int CAS_ERROR_STATUS_NOOPER= 4;
	    public static final int CAS_ERROR_STATUS_BLACKOUT= 5;
	    public static final int CAS_ERROR_STATUS_OUTWORKTIME= 6;
	    public static final int CAS_ERROR_STATUS_WATCHLEVEL= 7;
	    public static final int CAS_ERROR_STATUS_PAIRING= 8;
	    public static final int CAS_ERROR_STATUS_NOENTITLE= 9;
	    public static final int CAS_ERROR_STATUS_DECRYPTFAIL= 10;
	    public static final int CAS_ERROR_STATUS_NOMONEY= 11;
	    public static final int CAS_ERROR_STATUS_ERRREGION= 12;
	    public static final int CAS_ERROR_STATUS_NEEDFEED= 13;
	    public static final int CAS_ERROR_STATUS_ERRCARD= 14;
	    public static final int CAS_ERROR_STATUS_UPDATE= 15;
	    public static final int CAS_ERROR_STATUS_LOWCARDVER= 16;
	    public static final int CAS_ERROR_STATUS_VIEWLOCK= 17;
	    public static final int CAS_ERROR_STATUS_MAXRESTART= 18;
	    public static final int CAS_ERROR_STATUS_FREEZE= 19;
	    public static final int CAS_ERROR_STATUS_CALLBACK= 20;
	    public static final int CAS_ERROR_STATUS_CURTAIN= 21;
	    public static final int CAS_ERROR_STATUS_CARDTESTSTART= 22;
	    public static final int CAS_ERROR_STATUS_CARDTESTFAILD= 23;
	    public static final int CAS_ERROR_STATUS_CARDTESTSUCC= 24;
	    public static final int CAS_ERROR_STATUS_NOCALIBOPER = 25;
	    public static final int CAS_ERROR_STATUS_STBLOCKED = 32;
	    public static final int CAS_ERROR_STATUS_STBFREEZE = 33;
	    public static final int CAS_ERROR_STATUS_UNKOWN_CA = 100;
	    
	}

	/**
	 * Long-typed masks, each a single bit from 1 to 16384 (bits 0-14); CA_PRINT_MASK_ALL is
	 * 0xffffff, which is 24 bits, so it also covers bits 15-23 that no named mask uses.
	 */
	public static final class CaPrintMask{

	    public static final long CA_PRINT_MASK_NONE = 0;
	    public static final long CA_PRINT_MASK_ERROR = 1;
	    public static final long CA_PRINT_MASK_WARNING = 2;
	    public static final long CA_PRINT_MASK_MAIN = 4;
	    public static final long CA_PRINT_MASK_SERVICE = 8;
	    public static final long CA_PRINT_MASK_INTERFACE = 16;
	    public static final long CA_PRINT_MASK_DEMUX = 32;
	    public static final long CA_PRINT_MASK_DSCRM = 64;
	    public static final long CA_PRINT_MASK_SCARD = 128;
	    public static final long CA_PRINT_MASK_NVRAM = 256;
	    public static final long CA_PRINT_MASK_LIB = 512;

	    public static final long CA_PRINT_MASK_MEMORY = 1024;
	    public static final long CA_PRINT_MASK_OS = 2048;
	    public static final long CA_PRINT_MASK_COMMUNICATE = 4096;
	    public static final long CA_PRINT_MASK_TICK = 8192;
	    public static final long CA_PRINT_MASK_TEST = 16384;
	    public static final long CA_PRINT_MASK_ALL = 0xffffff;

	    
	}

	

	/**
	 * Declared out of numeric order (0x07 before 0x06, 0x0B last) and spanning 0x00-0x12 with no
	 * entry for 0x05, so check the whole list before adding a value.
	 */
	public static final class ReturnValeDefine{

	    public static final int CDCA_RC_OK = 0x00;
	    public static final int CDCA_RC_UNKNOWN = 0x01;
	    public static final int CDCA_RC_POINTER_INVALID = 0x02;
	    public static final int CDCA_RC_CARD_INVALID = 0x03;
	    public static final int CDCA_RC_PIN_INVALID = 0x04;
	    public static final int CDCA_RC_CARD_PAIROTHER = 0x07;
	    public static final int CDCA_RC_DATASPACE_SMALL = 0x06;
	    public static final int CDCA_RC_DATA_NOT_FIND = 0x08;
	    public static final int CDCA_RC_PROG_STATUS_INVALID = 0x09;
	    public static final int CDCA_RC_CARD_NO_ROOM = 0x0A;
	    public static final int CDCA_RC_IPPV_CANNTDEL = 0x0C;
	    public static final int CDCA_RC_CARD_NOPAIR = 0x0D;
	    public static final int CDCA_RC_WATCHRATING_INVALID = 0x0E;
	    public static final int CDCA_RC_CARD_NOTSUPPORT = 0x0F;
	    public static final int CDCA_RC_CARD_TYPEERROR = 0x12;
	    public static final int CDCA_RC_DATA_ERROR=0x10;
	    public static final int CDCA_RC_FEEDTIME_NOT_ARRIVE=0x11;
	    public static final int CDCA_RC_WORKTIME_INVALID = 0x0B;

	}

	/**
	 * Distinct keys 0 and 1; any further key needs a value other than these.
	 */
	public static final int EXTR_PARAM_OSD_KEY = 0;
	public static final int EXTR_PARAM_LOCKSERVICE_KEY = 1;
	
	
}
