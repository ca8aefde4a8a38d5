// Stand-in for the camera vendor SDK's com.cms.iermu.cmsUtils (not served by any registry):
// resource look-up by name, the phone's IMEI for the talk stream name, the device record.
package com.cms.iermu;

import android.content.Context;

import java.util.UUID;

public class cmsUtils {

    /** This stand-in phone has no modem: a number made once per run stands in for its IMEI. */
    private static final String IMEI = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()) % 1000000000000000L);

    /** The id of the app's resource {@code name} of {@code type} ("string", "layout", "id" ...), 0 if none. */
    public static int getRes(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The phone's IMEI (15 digits at most). */
    public static String getDevIMEI() {
        return IMEI;
    }

    /** A camera as the vendor SDK lists it. */
    public static class baiduDevStruct {
        /** 0 = offline. */
        public int devStatus;
    }
}
