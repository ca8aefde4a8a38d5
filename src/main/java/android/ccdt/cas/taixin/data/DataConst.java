/*
 * Shared constants for the CA layer: a charset name, fixed capacity limits for operators, OSD
 * text, mail and authorization lists, bit flags that select message classes, card status codes and
 * result codes of card operations. Every field is public static final and set from a literal, so
 * Java inlines each value into the classes that read it, and changing a value means recompiling
 * those classes. The nested classes only group the values and hold no state.
 */
package android.ccdt.cas.taixin.data;

public class DataConst {
    // EXTR param id
    public final static String TAIXIN_CODE = "utf-8";
    public final static int EXTR_PARAM_OSD_KEY = 17;    // ReqEXTRParam Key
    /**
     * The limits from here down are plain counts and lengths. Nothing in these classes checks
     * input against them, so any array sizing or text truncation happens wherever they are read.
     */
    public final static int CAS_OPERATOR_NUM = 2;
    public final static int CAS_PACKET_NUM = 64;
    public final static int CAS_OSD_LENTH = 100;
    public final static int CAS_EMAIL_CONTENT_LENTH = 255;
    public final static int CAS_EMAIL_TITLE_LENTH = 40;
    public final static int CAS_EMAIL_MAX_NUM = 50;
    public final static int CAS_NORMAL_AUTH_NUM = 100;
    public final static int CAS_OPPV_AUTH_NUM = 50;
    public final static int CAS_PURSE_INFO_NUM = 50;
    public final static int CAS_IPPV_INFO_NUM = 50;

    /**
     * Each message class is a single-bit flag from 0x01 up to 0x4000, so classes combine with |
     * and are tested with &. CA_MSG_CLASS_ALL (0xFFFF) covers every named flag, and NONE covers
     * none. CA_MSG_MAIL_OTA_UPDATE (0x3000) is not a single bit: it equals UPDATE | PROGRESS, so a
     * mask test against it is nonzero when either of those bits is set.
     */
    public static final class CaEventType {
        /**
         * Example: mail plus OSD is 0x02 | 0x08 = 0x0A. Then 0x0A & CA_MSG_CLASS_OSD is nonzero,
         * while 0x0A & CA_MSG_CLASS_ERRMSG is zero.
         */
        public final static int CA_MSG_CLASS_ALL = 0xFFFF;
        /* no messages*/
        public final static int CA_MSG_CLASS_NONE = 0x0;
        /* error messages*/
        public final static int CA_MSG_CLASS_ERRMSG = 0x01;
        /* mail messages*/
        public final static int CA_MSG_CLASS_EMAIL = 0x02;
        /* announce messages*/
        public final static int CA_MSG_CLASS_ANOUNCE = 0x04;
        /* osd messages*/
        public final static int CA_MSG_CLASS_OSD = 0x08;
        /* fingerprint*/
        public final static int CA_MSG_CLASS_FINGER = 0x10;
        /* ippv messages*/
        public final static int CA_MSG_CLASS_IPPV = 0x20;
        /* av messages*/
        public final static int CA_MSG_CLASS_AV = 0x40;
        /* stb operation messages*/
        public final static int CA_MSG_CLASS_STB = 0x80;
        /* region messages*/
        public final static int CA_MSG_CLASS_REGION = 0x100;
        /* download messages*/
        public final static int CA_MSG_CLASS_UBROADCAST = 0x200;
        /* feed messages*/
        public final static int CA_MSG_CLASS_FEED = 0x400;
        /* detitlemessages*/
        public final static int CA_MSG_CLASS_DETITLE = 0x800;
        /* ota update messages*/
        public final static int CA_MSG_CLASS_UPDATE = 0x1000;
        /* process messages*/
        public final static int CA_MSG_CLASS_PROGRESS = 0x2000;
        /* preview message*/
        public final static int CA_MSG_CLASS_PREVIEW = 0x4000;
        /* ota update messages*/
        public final static int CA_MSG_MAIL_OTA_UPDATE = 0x3000;
    }

    /**
     * The status codes are distinct but not contiguous: 0 to 25 form one run, with 22 to 25 listed
     * last, and 32, 33 and 100 stand apart. A table indexed by code would need at least 101 slots,
     * while a switch or map has no such gap.
     */
    public static final class CaErrorType {
        public final static int CAS_ERROR_STATUS_PLAYOK 		    = 0;    /**<无错误。*/
        public final static int CAS_ERROR_STATUS_BADCARD 		    = 1;    /**<未插卡或者无法识别的卡。*/
        public final static int CAS_ERROR_STATUS_EXPICARD 		    = 2;    /**<过期卡。*/
        public final static int CAS_ERROR_STATUS_INSERTCARD 		= 3;    /**<卡已插入。*/
        public final static int CAS_ERROR_STATUS_NOOPER 			= 4;    /**<卡中没有运营商。*/
        public final static int CAS_ERROR_STATUS_BLACKOUT 		    = 5;    /**<卡已拔出。*/
        public final static int CAS_ERROR_STATUS_OUTWORKTIME 		= 6;    /**<工作时间未到。*/
        public final static int CAS_ERROR_STATUS_WATCHLEVEL 		= 7;    /**<观看级别无效。*/
        public final static int CAS_ERROR_STATUS_PAIRING 			= 8;    /**<传送或配对无效。*/
        public final static int CAS_ERROR_STATUS_NOENTITLE 		    = 9;    /**<无权限。*/
        public final static int CAS_ERROR_STATUS_DECRYPTFAIL 		= 10;   /**<解密失败。*/
        public final static int CAS_ERROR_STATUS_NOMONEY 			= 11;   /**<余额不足。*/
        public final static int CAS_ERROR_STATUS_ERRREGION 		    = 12;   /**<区域码不匹配。*/
        public final static int CAS_ERROR_STATUS_NEEDFEED 		    = 13;   /**<卡需要升级。*/
        public final static int CAS_ERROR_STATUS_ERRCARD 		    = 14;   /**<非法卡。*/
        public final static int CAS_ERROR_STATUS_UPDATE 			= 15;   /**<升级。*/
        public final static int CAS_ERROR_STATUS_LOWCARDVER 		= 16;   /**<卡版本不匹配。*/
        public final static int CAS_ERROR_STATUS_VIEWLOCK 		    = 17;   /**<当前通道禁止观看。*/
        public final static int CAS_ERROR_STATUS_MAXRESTART 		= 18;   /**<卡重拔次数达到最大。*/
        public final static int CAS_ERROR_STATUS_FREEZE 			= 19;   /**<卡被冻结。*/
        public final static int CAS_ERROR_STATUS_CALLBACK 		    = 20;   /**<卡回传数据失败。*/
        public final static int CAS_ERROR_STATUS_CURTAIN 			= 21;   /**<电视剧模式。*/
        public final static int CAS_ERROR_STATUS_STBLOCKED 		= 32;   /**<机顶盒下线。*/
        public final static int CAS_ERROR_STATUS_STBFREEZE 		= 33;   /**<机顶盒冻结。*/
        public final static int CAS_ERROR_STATUS_UNKOWN_CA 		= 100;  /**<未知CA错误。*/
        public final static int CAS_ERROR_STATUS_CARDTESTSTART 	= 22;	/**<卡测试开始。*/
        public final static int CAS_ERROR_STATUS_CARDTESTFAILD 	= 23;	/**<卡测试失败。*/
        public final static int CAS_ERROR_STATUS_CARDTESTSUCC 	= 24;	/**<卡测试成功。*/
        public final static int CAS_ERROR_STATUS_NOCALIBOPER 	    = 25;
    }

    /**
     * Result codes of card operations, with 0x00 for success. The values are distinct and run from
     * 0x00 to 0x12 with 0x05 skipped, so a caller tells results apart by comparing against each
     * constant rather than only testing for nonzero.
     */
    public static final class ReturnValeDefine {
        public final static int CDCA_RC_OK = 0x00;
        public final static int CDCA_RC_UNKNOWN = 0x01;
        public final static int CDCA_RC_POINTER_INVALID = 0x02;     //指针无效
        public final static int CDCA_RC_CARD_INVALID = 0x03;
        public final static int CDCA_RC_PIN_INVALID = 0x04;         //密码无效
        public final static int CDCA_RC_DATASPACE_SMALL = 0x06;     //存储空间太小
        public final static int CDCA_RC_CARD_PAIROTHER = 0x07;      //卡与其他机顶盒配对
        public final static int CDCA_RC_DATA_NOT_FIND = 0x08;       //未找到相应的数据
        public final static int CDCA_RC_PROG_STATUS_INVALID = 0x09;
        public final static int CDCA_RC_CARD_NO_ROOM = 0x0A;        //机顶盒已达到最大可配对数目
        public final static int CDCA_RC_IPPV_CANNTDEL = 0x0B;
        public final static int CDCA_RC_WORKTIME_INVALID = 0x0C;    //工作时间无效
        public final static int CDCA_RC_CARD_NOPAIR = 0x0D;         //智能卡未配对
        public final static int CDCA_RC_WATCHRATING_INVALID = 0x0E; //观看级别无效
        public final static int CDCA_RC_CARD_NOTSUPPORT = 0x0F;     //智能卡不支持当前功能
        public final static int CDCA_RC_DATA_ERROR = 0x10;          //数据错误
        public final static int CDCA_RC_FEEDTIME_NOT_ARRIVE = 0x11; //加扰时钟未到
        public final static int CDCA_RC_CARD_TYPEERROR       = 0x12;     // 卡类型错误(C卡插入S盒)

    }

}
