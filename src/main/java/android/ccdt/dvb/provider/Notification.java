/*
 * Constants for a notification content provider: the column names of its two tables (show control
 * and status changed), their content URIs under one authority, and the set of notification type
 * strings grouped into CA, OTA, region and tuner events. Every type string equals the name of its
 * field.
 */
package android.ccdt.dvb.provider;

import android.net.Uri;

public class Notification
{
    // table columns
    public interface TableShowControlColumns
    {
        public static final String ID = "_id";
        public static final String ENABLE = "enable";
        public static final String ACTION = "action";
        public static final String ACTION_ID = "action_id";
        public static final String PARAM1 = "Param1";
        public static final String PARAM2 = "Param2";
        public static final String PARAM3 = "Param3";
        public static final String PARAM4 = "Param4";
        public static final String DESC = "desc";
    }

    /**
     * Uses the same column names as TableShowControlColumns for _id, action and action_id, so code
     * that reads those three columns can work on either table.
     */
    public interface TableStatusChangedColumns
    {
        public static final String ID = "_id";
        public static final String ACTION = "action";
        public static final String ACTION_ID = "action_id";
    }


    // notification type
    public static final class NotificationType
    {
        // ca notify
        public static final String CaOSDNotify          = "CaOSDNotify";
        /**
         * Every value in this class equals its field name, so renaming a field without also
         * changing its string leaves the text stored or sent unchanged.
         */
        public static final String CaEmailNotify        = "CaEmailNotify";
        public static final String CaFreePreview        = "CaFreePreview";
        public static final String CaFreePreviewEnd     = "CaFreePreviewEnd";
        public static final String CaSmartCardStatusChange = "CaSmartCardStatusChange";
        public static final String CaSCardUpdatePrg     = "CaSCardUpdatePrg";
        public static final String CaWalletEmpty        = "CaWalletEmpty";
        public static final String CaIPPRealTimeOrder   = "CaIPPRealTimeOrder";
        public static final String CaUBroadCastNotify   = "CaUBroadCastNotify";
        public static final String CaRegionNotMatch     = "CaRegionNotMatch";
        public static final String CaParentRatingNotMatch   = "CaParentRatingNotMatch";
        public static final String CaProgramNotEntitled     = "CaProgramNotEntitled";
        public static final String CaFingerNotify       = "CaFingerNotify";
        public static final String CaAnounceNotify      = "CaAnounceNotify";
        public static final String CaErrorNotify        = "CaErrorNotify";
        public static final String CaSmartCardNotExist  = "CaSmartCardNotExist";
        public static final String CaSmartCardNotRecognize  = "CaSmartCardNotRecognize";
        public static final String CaMailOTAUpdate      = "CaMailOTAUpdate";
        public static final String CaSmartCardReady     = "CaSmartCardReady";
        public static final String CaSmartCardAutoFeed  = "CaSmartCardAutoFeed";
        public static final String CaSmartCardReverse   = "CaSmartCardReverse";

        // ota notify
        public static final String OtaUpgrade           = "OtaUpgrade";
        public static final String OtaForceUpdate       = "OtaForceUpdate";

        // region notify
        public static final String RegionMatched        = "RegionMatched";
        public static final String RegionNotMatch       = "RegionNotMatch";

        // tuner notify
        public static final String StreamLost           = "StreamLost";
        public static final String TunerUnlock          = "TunerUnlock";
    }

    /**
     * The path segments are private, so callers reach the tables only through the URI constants
     * below.
     */
    private static final class NotificationUriType
    {
        public static final String SHOW_CONTROL = "Data_ShowControl";
        public static final String STATUS_CHANGED = "Data_StatusChanged";
    }

    public static final class URI
    {
        private static final String BASE_URI = "content://" + Notification.AUTHORITY + "/";
        public static final Uri TABLE_SHOW_CONTROL = Uri.parse(BASE_URI + NotificationUriType.SHOW_CONTROL);
        public static final Uri TABLE_STATUS_CHANGED = Uri.parse(BASE_URI + NotificationUriType.STATUS_CHANGED);
    }

    public static final String AUTHORITY = "android.ccdt.dvb.provider.NotificationProvider";
}
