package android.ccdt.data;

import android.os.SystemProperties;

/**
 * System properties of the box, read and written through android.os.SystemProperties.
 */
public final class PropertyKeys {

    private PropertyKeys() {
    }

    /**
     * @return the property's value, or def when it is not set
     */
    public static String getProperty(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static void setProperty(String key, String value) {
        SystemProperties.set(key, value);
    }
}
