package android.ccdt.cas.shuma.data;

public class CasShumaConst {

    /**
     * Values in this class are upper bounds for fixed-size CAS buffers, and parcel readers use
     * them as limits.
     */
    public static final int CAS_MESSAGE_MAX_LENTH = 1028;
    public static final int CAS_EMAIL_MAX_NUM = 50;
    public static final int CAS_EMAIL_TITLE_LENTH = 22;
    public static final int CAS_EMAIL_CONTENT_LENTH = 1028;
    public static final int CAS_OSD_LENTH = 212;
    public static final int CAS_FINGER_LENTH = 16;
    public static final int CAS_SC_SECTOR_NUM = 5;

    /* the max product number of SC */
    public static final int CAS_SC_PRODUCT_MAX_NUM = 250;
    /* the max name length of product */
    public static final int CAS_SC_PRODUCT_NAME_LEN = 22;
    /* the max name length of TVS */
    public static final int CAS_SC_TVS_NAME_LEN = 22;
    /* the max IPPV product number of SC */
    public static final int CAS_SC_IPP_MAX_NUM = 250;
    public static final int CAS_SC_SERVICE_NAME_LEN = 22;
    /**
     * This is the largest abOtherInfo length that CasViewedIppv accepts from a parcel. A longer
     * array stops the read there.
     */
    public static final int CAS_SC_VIEWED_INFO_LEN = 44;

    // for android extra param
    public static final int EXTR_PARAM_OSD_KEY = 0;
    /**
     * Each extra-param key must stay distinct from the others.
     */
    public static final int EXTR_PARAM_LOCKSERVICE_KEY = 1;

}
