package cn.sollarix.component.ble;

import android.annotation.SuppressLint;
import android.os.Build;

/**
 * Class contains information gathered from target device.
 */
public class DeviceInfo {
    public static final int MODEL_SAMSUNG = 18;
    public static final int MODEL_HTC = 19;
    public static final int MODEL_NEXUS_HIGH = 20;
    public static final int MODEL_NEXUS_LOW = 21;
    public static final int MODEL_OTHERS = 22;

    public static final int SAMSUNG_LIMIT = 2;
    public static final int HTC_LIMIT = 4;
    public static final int NEXUS_HIGH_LIMIT = 4;
    public static final int NEXUS_LOW_LIMIT = 0;

    public static final int SAMSUNG_GATT_LIMIT = 7;
    public static final int HTC_GATT_LIMIT = 4;
    public static final int NEXUS_HIGH_GATT_LIMIT = 4;
    public static final int NEXUS_LOW_GATT_LIMIT = 4;

    /**
     * Returns the target device model.
     */
    @SuppressLint("DefaultLocale")
    public static int getModel() {
        // Manufacturer checks come first, so a Samsung or HTC phone with "nexus" in its model
        // never reaches the Nexus branch.
        if (Build.MANUFACTURER.toLowerCase().contains("samsung"))
            return MODEL_SAMSUNG;

        else if (Build.MANUFACTURER.toLowerCase().contains("htc"))
            return MODEL_HTC;

        else if (Build.MODEL.toLowerCase().contains("nexus"))
            return isHighApiLevel() ? MODEL_NEXUS_HIGH : MODEL_NEXUS_LOW;

        else
            return MODEL_OTHERS;
    }

    /**
     * Returns the bond limit for the target device.
     */
    public static int getBondLimit() {
        // Above API 18, every model gets 4 before any model check runs.
        if (isHighApiLevel()) {
            return 4;
        }
        // At API 18 and below, Samsung gets 2 and Nexus gets 0, while HTC and all others get 4.
        switch (getModel()) {
            case MODEL_SAMSUNG:
                return SAMSUNG_LIMIT;
            case MODEL_NEXUS_LOW:
                return NEXUS_LOW_LIMIT;
            case MODEL_HTC:
            case MODEL_NEXUS_HIGH:
            case MODEL_OTHERS:
                return HTC_LIMIT;
        }

        return HTC_LIMIT;
    }

    /**
     * Returns the GATT limit for the target device.
     */
    public static int getGattLimit() {
        // Samsung gets 7 and every other model gets 4, whatever the API level.
        switch (getModel()) {
            case MODEL_SAMSUNG:
                return SAMSUNG_GATT_LIMIT;
            case MODEL_HTC:
            case MODEL_NEXUS_HIGH:
            case MODEL_NEXUS_LOW:
            case MODEL_OTHERS:
                return HTC_GATT_LIMIT;
        }

        return HTC_GATT_LIMIT;
    }

    /**
     * Returns true if current API level is greater then
     * {@link android.os.Build.VERSION_CODES#JELLY_BEAN_MR2}
     * 
     * @return true if current API level is greater then Android 4.3
     */
    public static boolean isHighApiLevel() {
        // JELLY_BEAN_MR2 is API 18, so this is true from API 19.
        return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

}
